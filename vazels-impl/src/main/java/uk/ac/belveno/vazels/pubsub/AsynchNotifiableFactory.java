/*
 * Creates the executor-backed Notifiable that SienaPubSubService registers with Siena.
 */
package uk.ac.belveno.vazels.pubsub;

import java.util.concurrent.ExecutorService;

import siena.Notifiable;

interface AsynchNotifiableFactory {
	Notifiable createNotifiable(
			AsynchNotificationRunner runner,
			ExecutorService executorService);
}
