package uk.ac.belveno.vazels.api;

import uk.ac.belveno.vazels.api.exceptions.ServiceNotRunningException;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;

/**
 * Runs workload actors. asyncInvoke returns before the actor finishes, and the outcome arrives
 * only through the callback. It throws ServiceNotRunningException when that applies.
 */
public interface ActorsService extends Service {

	/**
	 * Used by a basic actor to return the invocation session when it is finished.
	 */
	public static interface InvocationCallback {
		/**
		 * This should be invoked by the actor when it is finished.
		 * @param success
		 * @param session
		 */
		void actorFinished(boolean success, Actor.InvocationSession session);
	}

	/**
	 * Asynchronously invoke the actor.
	 * @param actor
	 */
	void asyncInvoke(Workload.Actor actor, Actor.InvocationSession session, InvocationCallback cb) throws ServiceNotRunningException;

	/**
	 * The lookup needs both the actor type and the actor class.
	 */
	boolean existsActor(Workload.ActorType type, String actorClass);

	/**
	 * This adds an actor to the actor repository.
	 * @param actor
	 */
	void addActor(Workload.Actor actor);
}
