package uk.ac.belveno.vazels.trans;

import org.apache.commons.logging.Log;

/**
 * Loop that blocks on expire() and reports each expired transaction. Any error is logged and the
 * loop carries on, unless it is an interruption.
 */
class TransactionTimeoutWorker implements Runnable {
	
	private final OpenedTransactions openedTransactions;
	private TimeoutObserver observer;
	private final Log errorsLogger;

	public TransactionTimeoutWorker(OpenedTransactions openedTransactions, TimeoutObserver observer, Log errorsLogger) {
		this.openedTransactions = openedTransactions;
		this.observer = observer;
		this.errorsLogger = errorsLogger;
	}
	
	@Override
	public void run() {		
		while(true) {
			try {
				observer.timeout(openedTransactions.expire());
			}catch(Throwable t) {
				errorsLogger.error(t.getMessage(), t);
				if (t.getCause() instanceof InterruptedException) {
					return;
				}
			}
		}
	}
}
