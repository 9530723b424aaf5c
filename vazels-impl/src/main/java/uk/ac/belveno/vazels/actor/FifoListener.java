/*
 * Runnable that opens one inbound fifo and reads length-delimited actor messages from it in an
 * endless loop. It hands each message to the fifo worker for dispatch, and logs an error on one
 * read without leaving the loop.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Actor;

final class FifoListener implements Runnable {
	private final ActorsResponseObserver observer;
	private final FifoWorker fifoWorker;
	private final File fifo;
	private final Log logger;
	
	public FifoListener(FifoWorker fifoWorker, ActorsResponseObserver observer, File fifo, Log logger) {
		this.fifoWorker = fifoWorker;
		this.observer = observer;
		this.fifo = fifo;
		this.logger = logger;
	}
	
	@Override
	public void run() {
		FileInputStream stream = openStream();
		while(true) {
			try {
				fifoWorker.received(Actor.ActorMessage.parseDelimitedFrom(stream), observer);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} 
		}
	}

	/**
	 * A failed open is logged as fatal and rethrown unchecked, which ends this task before the
	 * loop starts.
	 */
	private FileInputStream openStream() throws RuntimeException {
		try {
			return new FileInputStream(fifo);
		} catch (IOException e) {
			logger.fatal(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

}
