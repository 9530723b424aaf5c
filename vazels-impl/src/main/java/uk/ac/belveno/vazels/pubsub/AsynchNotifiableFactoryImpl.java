/*
 * Builds a new AsynchNotifiable on each call, so every subscription owns its own Notifiable and
 * can be unsubscribed alone.
 */
package uk.ac.belveno.vazels.pubsub;

import java.util.concurrent.ExecutorService;

import siena.Notifiable;

class AsynchNotifiableFactoryImpl implements AsynchNotifiableFactory {
	public Notifiable createNotifiable(AsynchNotificationRunner runner,
			ExecutorService service) {
		return new AsynchNotifiable(runner, service);
	}
}
