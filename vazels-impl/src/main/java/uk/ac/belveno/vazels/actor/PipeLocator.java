package uk.ac.belveno.vazels.actor;

import java.io.File;

import uk.ac.belveno.vazels.api.proto.Workload;

/**
 * Locates pipes. One instance per PipeBasedActorService.
 * 
 * 
 */
interface PipeLocator {
	/**
	 * Fifo type enumeration.
	 * 
	 */
	enum FifoType {
		/**
		 * Carries messages from the actor to this service.
		 */
		INBOUND,
		/**
		 * Carries commands from this service to the actor.
		 */
		OUTBOUND;
	}

	/**
	 * If fifo is an OUTBOUND pipe it will be read from by the actor so it must
	 * be created before the actor is started, and if it is an INBOUND pipe the
	 * actor will write to it.
	 * 
	 * @param type
	 *            the type of the actor.
	 * @param fifoType
	 *            the type of the fifo.
	 * @return the File associated with these arguments.
	 */
	File getFifoFileFor(Workload.ActorType type, FifoType fifoType);

}
