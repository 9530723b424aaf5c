package uk.ac.belveno.vazels.api;

import uk.ac.belveno.vazels.api.proto.Actor;

public interface PubSubService extends Service {

	/**
	 * Identifies the publishing process by its group rank and host rank.
	 */
	public static interface Sender {
		int getGroupRank();
		int getHostRank();
	}

	public static interface QuerySubscriber {
		/**
		 * The qid and execTime are the ones given to publishQuery.
		 */
		void received(String qid, Actor.Value value, long execTime, Sender sender);
	}

	/**
	 * Subscriptions are keyed by query id. Pass the same qid and subscriber to unsubscribeForQuery
	 * to stop delivery.
	 */
	void subscribeForQuery(String qid, QuerySubscriber subscriber);

	void unsubscribeForQuery(String qid, QuerySubscriber subscriber);

	void publishQuery(String qid, Actor.Value value, long execTime);

	public static interface DistributedTransactionSubscriber {
		/**
		 * This is a notification that a particular process ended its part of a distributed transaction.
		 */
		void receivedEnd(String transactionID, boolean success, Sender sender);
		/**
		 * This is a notification that a particular process started a distributed transaction.
		 */
		void receivedStart(String transactionID, String data, Sender sender);
	}

	/**
	 * Start and end notifications are subscribed to separately, keyed by transaction ID. One
	 * subscriber handles both through its two methods.
	 */
	void subscribeForStartDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void unsubscribeForStartDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void publishStartDistributedTransaction(String transactionID, String data);

	void subscribeForEndDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void unsubscribeForEndDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void publishEndDistributedTransaction(String transactionID, boolean success);

}
