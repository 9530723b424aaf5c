/*
 * Time service that reports the local wall clock and supports no other operation.
 */
package uk.ac.belveno.vazels.time;

import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.exceptions.ServiceNotRunningException;

/**
 * Dummy implementation of {@code TimeService}. It returns the local system
 * time; all other operations are unsupported.
 * 
 */
public class DummyTimeService implements TimeService {
	@Override
	public long getExecutionTime() throws ServiceNotRunningException {
		// Returns milliseconds since the epoch, not since any execution start, and does not wait
		// for startExecution.
		return System.currentTimeMillis();
	}

	@Override
	public synchronized void startExecution(long timestamp) throws ServiceNotRunningException {
		// Every lifecycle and sleep method throws UnsupportedOperationException, so callers that
		// start the service or sleep on it cannot use this class.
		throw new UnsupportedOperationException();

	}

	@Override
	public boolean start() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sleepUntil(long whenExecTime) throws ServiceNotRunningException, InterruptedException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sleepUntil(long whenExecTime, Object mutex) throws ServiceNotRunningException,
			InterruptedException {
		throw new UnsupportedOperationException();
	}
}
