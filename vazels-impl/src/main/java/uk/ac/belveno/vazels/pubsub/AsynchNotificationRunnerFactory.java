/*
 * Builds runners for the three message kinds. Each runner keeps the subscriber and the name or id
 * it subscribed with, and passes them back to the subscriber when a notification arrives.
 */
package uk.ac.belveno.vazels.pubsub;

import uk.ac.belveno.vazels.api.PubSubService.DistributedTransactionSubscriber;
import uk.ac.belveno.vazels.api.PubSubService.QuerySubscriber;

interface AsynchNotificationRunnerFactory {
	AsynchNotificationRunner createRunnerForEndTransaction(
			String transId,
			DistributedTransactionSubscriber subscriber);

	AsynchNotificationRunner createRunnerForQuery(
			String queryName,
			QuerySubscriber subscriber);

	AsynchNotificationRunner createRunnerForStartTransaction(
			String transactionName,
			DistributedTransactionSubscriber subscriber);
}
