/*
 * Builds the runnable that reports expired transactions to the given observer.
 */
package uk.ac.belveno.vazels.trans;

interface TransactionTimeoutWorkerFactory {
	public Runnable createTransactionTimeoutWorker(TimeoutObserver observer);
}
