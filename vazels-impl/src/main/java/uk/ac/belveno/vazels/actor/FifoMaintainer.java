/*
 * Keeps a fifo open for writing by opening the stream and then waiting on its monitor, which
 * nothing here notifies, so the stream stays open while the thread waits.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.logging.Log;

class FifoMaintainer implements Runnable {
	private final File fifo;
	private final Log logger;

	public FifoMaintainer(File fifo, Log logger) {
		this.fifo = fifo;
		this.logger = logger;
	}

	@Override
	public void run() {
		try (FileOutputStream out = new FileOutputStream(fifo)) {
			synchronized(out) {
				out.wait();
			}
		} catch (Exception e) {
			logger.fatal(e);
		} 
	}
}
