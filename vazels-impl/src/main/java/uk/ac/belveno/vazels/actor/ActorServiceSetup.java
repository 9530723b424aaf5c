package uk.ac.belveno.vazels.actor;

/**
 * Handles setup tasks for an instance of PipeBasedActorService.<br/>
 * One instance per PipeBasedActorService.
 * 
 * 
 */
interface ActorServiceSetup {

	/**
	 * Performs setup actions.
	 * 
	 * @param observer
	 *            the response observer for incoming messages from the actors.
	 * @return true if the setup actions were performed successfully.
	 */
	boolean setup(ActorsResponseObserver observer);

}
