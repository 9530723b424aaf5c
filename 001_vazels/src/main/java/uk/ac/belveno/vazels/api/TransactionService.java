package uk.ac.belveno.vazels.api;

/**
 * Also subscribes to distributed transaction start and end notifications from PubSubService.
 */
public interface TransactionService extends Service, PubSubService.DistributedTransactionSubscriber {

	public static enum Status {
		SUCCESS,
		FAILURE,
		OPENED,
		TIMEOUT,
		TERMINATED
	}

	public static interface RemoteDistributedTransactionObserver {
		void distributedTransactionStarted(String txID, String data, int groupRank, int hostRank);
	}

	String monitorLocalTransaction(String data);

	String monitorLocalTransaction(String data, Long timeout);

	/**
	 * The Integer and Long parameters are boxed, so callers may pass null. waitUntilFinished is
	 * primitive and cannot be null.
	 */
	String startDistributedTransaction(String data, Integer expectedFinishedGroupSize, Integer expectedFinishedHostsCount, Long timeout, boolean waitUntilFinished);	

	void endTransactionPart(String txID, boolean success);	

	void addObserver(String data, RemoteDistributedTransactionObserver observer);

	void removeObservers(String data);

	String getStatusPrefix(String data, Status status);

	String getTimePrefix(String data);

}
