/*
 * Creates a fresh TransactionTimeoutWorker runnable on each call, giving every worker the same
 * OpenedTransactions and error log held by the factory, together with the observer passed to that
 * call.
 */
package uk.ac.belveno.vazels.trans;

import org.apache.commons.logging.Log;

class TransactionTimeoutWorkerFactoryImpl implements
		TransactionTimeoutWorkerFactory {

	private final OpenedTransactions openedTransactions;
	private final Log errorsLogger;

	public TransactionTimeoutWorkerFactoryImpl(
			OpenedTransactions openedTransactions, Log errorsLogger) {
		super();
		this.openedTransactions = openedTransactions;
		this.errorsLogger = errorsLogger;
	}

	@Override
	public Runnable createTransactionTimeoutWorker(
			TimeoutObserver observer) {
		return new TransactionTimeoutWorker(openedTransactions, observer,
				errorsLogger);
	}

}
