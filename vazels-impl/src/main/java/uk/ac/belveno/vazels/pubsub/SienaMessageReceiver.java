/*
 * Drives the Siena server by processing one request per loop iteration, without end.
 */
package uk.ac.belveno.vazels.pubsub;

import org.apache.commons.logging.Log;

class SienaMessageReceiver implements Runnable {
	private final SienaServer sienaServer;
	private final Log logger;
	private boolean hasConnected = false;

	public SienaMessageReceiver(
			SienaServer sienaServer,
			Log logger) {
		this.sienaServer = sienaServer;
		this.logger = logger;
	}

	public void run() {
		while (true) {
			try {
				sienaServer.processNextRequest();
				hasConnected = true;
			} catch (Exception e) {
				// Before the first success, a failure is taken to mean Siena is still warming up,
				// so the loop waits a second and retries; an interrupt during that wait ends the
				// loop. Later failures are only logged.
				if (!hasConnected) {
					logger.warn("Waiting for Siena warmup...");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						logger.error(e1.getMessage(), e1);
						return;
					}
				} else {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
