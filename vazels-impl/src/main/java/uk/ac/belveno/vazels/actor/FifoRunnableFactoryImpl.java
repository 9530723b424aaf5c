/*
 * Builds the runnables that the fifo worker submits, handing the shared logger to each, and gives
 * every writer for one fifo path the same lock.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Actor;

class FifoRunnableFactoryImpl implements FifoRunnableFactory {
	private final Log logger;
	/**
	 * One lock per absolute fifo path, kept for the factory's lifetime.
	 */
	private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

	public FifoRunnableFactoryImpl(Log logger) {
		this.logger = logger;
	}

	@Override
	public Runnable createFifoListener(FifoWorker fifoWorker, ActorsResponseObserver observer, File fifo) {
		return new FifoListener(fifoWorker, observer, fifo, logger);
	}

	@Override
	public Runnable createFifoWriter(File fifo, Actor.ActorMessage message) {
		String key = fifo.getAbsolutePath();
		// putIfAbsent keeps the first lock stored for a path, so concurrent callers for the same
		// fifo all get that one object from get, and their writes are serialized.
		locks.putIfAbsent(key, new Object());
		return new FifoWriter(fifo, locks.get(key), logger, message);
	}

	@Override
	public Runnable createMessageReceiver(ActorsResponseObserver observer, Actor.ActorMessage message) {
		return new MessageReceiver(observer, message, logger);
	}

	@Override
	public Runnable createFifoMaintainer(File fifo) {
		return new FifoMaintainer(fifo, logger);
	}

}
