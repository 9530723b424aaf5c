/*
 * Declares a service that reports the current execution time measured from a start point and lets
 * callers sleep until a given execution time.
 */
package uk.ac.belveno.vazels.api;

import uk.ac.belveno.vazels.api.exceptions.ServiceNotRunningException;

public interface TimeService extends Service {

	public static final long EXECUTION_START_TIME = 0;

	void startExecution(long startTime) throws ServiceNotRunningException;

	long getExecutionTime();

	void sleepUntil(long executionTime) throws InterruptedException;

	void sleepUntil(long executionTime, Object lock) throws InterruptedException;
}
