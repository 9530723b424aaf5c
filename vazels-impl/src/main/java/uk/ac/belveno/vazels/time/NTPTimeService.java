/*
 * Execution clock measured from the start time given to startExecution. It uses local time
 * corrected by an offset that the provider updates on the executor once start() runs. Calls must
 * come in order: start, then startExecution. getExecutionTime and both sleepUntil forms block
 * until startExecution has run.
 */
package uk.ac.belveno.vazels.time;

import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.exceptions.ServiceNotRunningException;

public class NTPTimeService implements TimeService {
	private final OffsetProvider offsetProvider;
	private final ExecutorService executorService;
	private Long testStartTime;
	/**
	 * Highest value returned so far, so the reported clock never runs backwards when the offset
	 * shrinks.
	 */
	private long lastReturnValue = -1L;

	private boolean running = false;

	NTPTimeService(OffsetProvider offsetProvider, ExecutorService executorService) {
		this.offsetProvider = offsetProvider;
		this.executorService = executorService;
	}

	@Override
	public long getExecutionTime() throws ServiceNotRunningException {
		waitStart();

		// Example: local clock 10,000, offset 50 and start 9,000 give 1,050. A later raw value of
		// 1,040, after the offset drops, still returns 1,050, and any time before the start gives
		// 0.
		return Math.max(lastExecTime(System.currentTimeMillis() + offsetProvider.getOffset()
				- testStartTime), 0L);
	}

	private synchronized long lastExecTime(long time) {
		if (lastReturnValue < time) {
			lastReturnValue = time;
		}

		return lastReturnValue;
	}

	@Override
	public void sleepUntil(long whenExecTime) throws ServiceNotRunningException, InterruptedException {
		// Nothing else can notify this private mutex, so the wait runs its full length unless a
		// spurious wakeup ends it.
		Object mutex = new Object();

		synchronized (mutex) {
			sleepUntil(whenExecTime, mutex);
		}
	}

	private void waitStart() {
		synchronized (this) {
			// Waits in a loop, so a spurious wakeup does not return while testStartTime is still
			// null.
			while (executionNotStarted()) {
				try {
					wait();
				} catch (InterruptedException e) {
					// The interrupt is wrapped here, so callers such as the transaction timeout
					// worker find it as the cause.
					throw new RuntimeException(e);
				}
			}
		}
	}

	private boolean executionNotStarted() {
		return testStartTime == null;
	}

	@Override
	public synchronized void startExecution(long startTime)
			throws ServiceNotRunningException {

		if (!running) {
			throw new ServiceNotRunningException();
		}
		
		testStartTime = startTime;
		
		notifyAll();
	}

	@Override
	public void sleepUntil(long whenExecTime, Object mutex) throws ServiceNotRunningException, InterruptedException {
		long currentTime = getExecutionTime();
		if (currentTime < whenExecTime) {
			long timeDiff = whenExecTime - currentTime;
			// The caller must hold the mutex's monitor. A notify on the mutex ends the wait early,
			// so callers read the time again afterwards.
			mutex.wait(timeDiff);
		}
	}

	@Override
	public synchronized boolean start() {
		executorService.execute(offsetProvider);
		
		running = true;
		
		return true;
	}
	
	public static TimeService createTimeService(ConfigurationManager cfgManager, ExecutorService executorService, Log logger) {
		OffsetProvider offsetProvider = new NTPOffsetProvider(cfgManager, logger);
		return new NTPTimeService(offsetProvider, executorService);
	}
}
