package uk.ac.belveno.vazels.workload.actor;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;

/**
 * Runs one invocation of a workload actor and reports the outcome through the callback.
 */
public interface ActorsInvoker {

	/**
	 * @param session
	 *            The session based on which this invocation should be made.
	 *            Parametrizers will receive this as a parameter.
	 */
	void invoke(Workload.Invocation invocation, Actor.InvocationSession session,
			ActorsService.InvocationCallback callback);

}
