package uk.ac.belveno.vazels.actor;

import java.io.File;

import uk.ac.belveno.vazels.api.proto.Actor;

/**
 * Creates the runnable tasks for Fifo tasks. One instance per
 * PipeBasedActorService.
 * 
 * 
 */
interface FifoRunnableFactory {

	/**
	 * Creates a FifoListener.
	 */
	Runnable createFifoListener(FifoWorker fifoWorker,
			ActorsResponseObserver observer, File fifo);

	/**
	 * Creates a fifo maintainer.
	 */
	Runnable createFifoMaintainer(File fifo);

	/**
	 * Creates a FifoWriter.
	 */
	Runnable createFifoWriter(File fifo, Actor.ActorMessage message);

	/**
	 * Creates a MessageReceiver.
	 */
	Runnable createMessageReceiver(ActorsResponseObserver observer,
			Actor.ActorMessage message);

}
