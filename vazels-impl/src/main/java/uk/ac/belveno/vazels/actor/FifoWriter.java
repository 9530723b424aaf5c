/*
 * Writes one length-delimited message to a fifo, opening and closing the stream for each message.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Actor;

class FifoWriter implements Runnable {
	
	private final File fifo;
	private final Object lock;
	private final Log logger;
	private final Actor.ActorMessage message;

	public FifoWriter(File fifo, Object lock, Log logger, Actor.ActorMessage message) {
		this.fifo = fifo;
		this.lock = lock;
		this.logger = logger;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			// Holding the per-path lock from open to close keeps messages from concurrent writers
			// to the same fifo from interleaving.
			synchronized(lock) {
				OutputStream out = new FileOutputStream(fifo, true);
				try {
					message.writeDelimitedTo(out);
				} finally {
					out.close();
				}
			}
		} catch (Throwable e) {
			logger.error(e);
		}
	}
		
}
