/*
 * Builds the runners that turn incoming Siena notifications into subscriber callbacks. Given a
 * notification, a runner returns a Runnable that reads the attributes for that message kind, wraps
 * the publisher's ranks in a Sender from the SenderProvider, and calls the subscriber. Any
 * exception, such as a missing attribute or a value that fails to parse, is logged and dropped.
 */
package uk.ac.belveno.vazels.pubsub;

import static uk.ac.belveno.vazels.pubsub.Keys.TIMESTAMP_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TRANS_END_SUCCESS_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TRANS_ID_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.VALUE_KEY;

import org.apache.commons.logging.Log;

import siena.Notification;

import uk.ac.belveno.vazels.api.PubSubService.DistributedTransactionSubscriber;
import uk.ac.belveno.vazels.api.PubSubService.QuerySubscriber;
import uk.ac.belveno.vazels.api.proto.Actor;

class AsynchNotificationRunnerFactoryImpl
		implements AsynchNotificationRunnerFactory {
	private final SenderProvider senderProvider;
	private final Log logger;

	public AsynchNotificationRunnerFactoryImpl(
			SenderProvider senderProvider,
			Log logger) {
		this.senderProvider = senderProvider;
		this.logger = logger;
	}

	public AsynchNotificationRunner createRunnerForEndTransaction(
			final String transId,
			final DistributedTransactionSubscriber subscriber) {
		return new AsynchNotificationRunner() {
			public Runnable createNotificationRunner(
					final Notification notification) {
				return new Runnable() {
					public void run() {
						try {
							// The transaction id comes from the subscription; only the success
							// flag is read from the notification.
							subscriber.receivedEnd(
									transId, 
									notification.getAttribute(
											TRANS_END_SUCCESS_KEY).
											booleanValue(),
									senderProvider.
											getSender(notification));
						} catch(Exception e) {
							// The exception is logged, not rethrown, because nothing waits on this
							// task, so the subscriber simply gets no call.
							logger.error(e);
						}
					}
				};
			}
		};
	}

	public AsynchNotificationRunner createRunnerForQuery(
			final String queryName,
			final QuerySubscriber subscriber) {
		return new AsynchNotificationRunner() {
			public Runnable createNotificationRunner(
					final Notification notification) {
				return new Runnable() {
					public void run() {
						try {
							// The value arrives as serialized protobuf bytes, as publishQuery
							// writes it, and is parsed back into an Actor.Value here. A parse
							// failure lands in the catch below.
							subscriber.received(
									queryName,
									Actor.Value.parseFrom(
											notification.getAttribute(
													VALUE_KEY).
													byteArrayValue()),
									notification.getAttribute(TIMESTAMP_KEY).
											longValue(),
									senderProvider.getSender(notification));
						} catch(Exception e) {
							logger.error(e);
						}
					}
				};
			}
		};
	}

	public AsynchNotificationRunner createRunnerForStartTransaction(
			final String transactionName,
			final DistributedTransactionSubscriber subscriber) {
		return new AsynchNotificationRunner() {
			public Runnable createNotificationRunner(
					final Notification notification) {
				return new Runnable() {
					public void run() {
						try {
							// Start subscriptions filter on the transaction name, so here the id
							// has to be read from the notification itself.
							subscriber.receivedStart(
									transactionName,
									notification.getAttribute(TRANS_ID_KEY).
											stringValue(),
									senderProvider.getSender(notification));
						} catch(Exception e) {
							logger.error(e);
						}
					}
				};
			}
		};
	}
}
