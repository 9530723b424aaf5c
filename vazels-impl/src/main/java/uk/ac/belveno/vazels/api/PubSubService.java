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
		void receivedStart(String transactionName, String transactionID, Sender sender);
	}

	/**
	 * Start notifications are subscribed to by transaction name, end notifications by transaction
	 * ID. One subscriber handles both through its two methods.
	 */
	void subscribeForStartDistributedTransaction(String transactionName, DistributedTransactionSubscriber subscriber);

	void unsubscribeForStartDistributedTransaction(String transactionName, DistributedTransactionSubscriber subscriber);

	void publishStartDistributedTransaction(String transactionName, String transactionID);

	void subscribeForEndDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void unsubscribeForEndDistributedTransaction(String transactionID, DistributedTransactionSubscriber subscriber);

	void publishEndDistributedTransaction(String transactionID, boolean success);

}
