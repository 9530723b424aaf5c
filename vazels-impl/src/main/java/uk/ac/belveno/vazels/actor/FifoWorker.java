package uk.ac.belveno.vazels.actor;

import java.io.File;

import uk.ac.belveno.vazels.api.proto.Actor;

/**
 * Handles tasks related to Fifo pipe reading/writing. One instance per
 * PipeBasedActorService.
 * 
 * 
 */
interface FifoWorker {

	/**
	 * Observes a fifo file for incoming messages and notifies the specified
	 * observer of them.
	 * 
	 * @param fifo
	 *            the fifo file.
	 * @param observer
	 *            the observer for incoming message notifications.
	 */
	void observe(File fifo, ActorsResponseObserver observer);

	/**
	 * Writes a message to a fifo file.
	 * 
	 * @param fifo
	 *            the fifo file.
	 * @param actorMessage
	 *            the message to be written to the file.
	 */
	void writeTo(File fifo, Actor.ActorMessage actorMessage);

	/**
	 * Notifies the specified observer of a new message.
	 * 
	 * @param message
	 *            the incoming message that will be processed and forwarded to
	 *            the specified observer.
	 * @param observer
	 *            the observer that will be notified of the new message.
	 */
	void received(Actor.ActorMessage message, ActorsResponseObserver observer);

	/**
	 * Maintains an open stream to the fifo.<br>
	 * When a process writes to a fifo an open stream to that fifo is required
	 * for the write to return.
	 * 
	 * @param fifo
	 *            the fifo to maintain open
	 */
	void maintain(File fifo);

}
