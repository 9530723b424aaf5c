/*
 * Turns one received notification into a task that runs on an executor.
 */
package uk.ac.belveno.vazels.pubsub;

import siena.Notification;

interface AsynchNotificationRunner {
	Runnable createNotificationRunner(Notification n);
}
