/*
 * Declares a service that monitors local transactions and starts distributed ones, both returning
 * string IDs. Because it is itself a distributed transaction subscriber, it can receive start and
 * end notifications from the pub-sub service directly.
 */
package uk.ac.belveno.vazels.api;

public interface TransactionService extends Service, PubSubService.DistributedTransactionSubscriber {

	public static enum Status {
		SUCCESS,
		FAILURE,
		OPENED,
		TIMEOUT,
		TERMINATED
	}

	/**
	 * Observers are added per transaction name with addObserver, and removeObservers drops all of
	 * them for a name at once.
	 */
	public static interface RemoteDistributedTransactionObserver {
		void distributedTransactionStarted(String transName, String transId, int groupRank, int hostRank);
	}

	String monitorLocalTransaction(String transName);

	String monitorLocalTransaction(String transName, Long timeout);

	/**
	 * The Integer and Long parameters are boxed, so callers may pass null. waitForResult is
	 * primitive and cannot be null.
	 */
	String startDistributedTransaction(String transName, Integer successCountThreshold, Integer failureCountThreshold, Long timeout, boolean waitForResult);	

	void endTransactionPart(String transId, boolean success);	

	void addObserver(String transName, RemoteDistributedTransactionObserver observer);

	void removeObservers(String transName);

	String getStatusPrefix(String transName, Status status);

	String getTimePrefix(String transName);

}
