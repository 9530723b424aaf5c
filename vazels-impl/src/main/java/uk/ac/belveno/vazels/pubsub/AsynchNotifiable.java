/*
 * Adapts a Siena Notifiable so that each single notification is turned into a Runnable by the
 * runner and handed to the executor, and Siena's delivering thread returns at once. Batch delivery
 * throws UnsupportedOperationException.
 */
package uk.ac.belveno.vazels.pubsub;

import java.util.concurrent.ExecutorService;

import siena.Notifiable;
import siena.Notification;
import siena.SienaException;

class AsynchNotifiable implements Notifiable {
	private final AsynchNotificationRunner runner;
	private final ExecutorService executorService;

	public AsynchNotifiable(
			AsynchNotificationRunner runner,
			ExecutorService executorService) {
		this.runner = runner;
		this.executorService = executorService;
	}

	public void notify(Notification notification) throws SienaException {
		this.executorService.execute(runner.createNotificationRunner(
				notification));
	}

	public void notify(Notification[] notifications) throws SienaException {
		throw new UnsupportedOperationException();
	}
}
