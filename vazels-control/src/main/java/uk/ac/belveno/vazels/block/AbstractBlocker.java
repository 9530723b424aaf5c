package uk.ac.belveno.vazels.block;

public abstract class AbstractBlocker implements Blocker {

	protected abstract boolean checkRunning() throws Exception;

	/**
	 * Blocks until checkRunning() reports success or until a timeout period
	 * has elapsed.
	 */
	@Override
	public final void blockUntil(long timeout) {

		boolean running = false;
		final long start = getCurrentTime();

		while (!running) {

			// Check whether the awaited resource has started; failures count as not running
			try {

				running = checkRunning();

			} catch (Exception e) {

			}

			// Checks run 500 ms apart. The timeout is tested only after a failed check, so at
			// least one check always runs and the wait can overrun by one sleep.
			if (!running) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}

				// Check if the timeout has been exceeded
				if (getCurrentTime() - start > timeout) {
					throw new RuntimeException("Block timeout");
				}
			}
		}
	}

	/**
	 * Obtains the current system time. Used by blockUntil().
	 */
	private long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
