/*
 * Delivers one message to the observer on an executor thread; any exception is logged rather than
 * thrown, so one bad message does not stop later ones.
 */
package uk.ac.belveno.vazels.actor;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Actor;

class MessageReceiver implements Runnable {
	private final ActorsResponseObserver observer;
	private final Actor.ActorMessage message;
	private final Log logger;

	public MessageReceiver(ActorsResponseObserver observer,
			Actor.ActorMessage message, Log logger) {
		this.observer = observer;
		this.message = message;
		this.logger = logger;
	}

	@Override
	public void run() {
		try {
			observer.received(message);
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
