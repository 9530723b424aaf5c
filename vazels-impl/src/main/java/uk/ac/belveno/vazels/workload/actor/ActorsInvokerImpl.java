/*
 * Runs one workload invocation: it resolves the actor by reference, lets each listed parametrizer
 * rewrite a copy of the session, then starts the actor asynchronously with the final session.
 * Parametrizers run in list order, and each one sees the changes made by those before it. If any
 * parametrizer reports failure, the callback gets actorFinished(false, null) and the actor is
 * never invoked.
 */
package uk.ac.belveno.vazels.workload.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.VazelEnvironment;
import uk.ac.belveno.vazels.api.custom.Parametrizer;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.SessionWrapper;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class ActorsInvokerImpl implements ActorsInvoker {

	private final Pool<Parametrizer> parametrizerPool;

	private final ActorsService actorsService;

	private final Pool<Workload.Actor> actorPool;

	private final VazelEnvironment vazelEnvironment;

	public ActorsInvokerImpl(Pool<Parametrizer> parametrizerPool,
			ActorsService actorsService, Pool<Workload.Actor> actorPool,
			VazelEnvironment vazelEnvironment) {
		super();
		this.parametrizerPool = parametrizerPool;
		this.actorsService = actorsService;
		this.actorPool = actorPool;
		this.vazelEnvironment = vazelEnvironment;
	}

	@Override
	public void invoke(Workload.Invocation invocation,
			Actor.InvocationSession session,
			ActorsService.InvocationCallback callback) {
		final Workload.Actor actor = actorPool
				.get(invocation.getActorReference());
		// A builder seeded from the given session, so parametrizers change this copy and the
		// caller's session message stays as it was.
		final Actor.InvocationSession.Builder sessionBuilder = Actor.InvocationSession
				.newBuilder(session);
		for (String parametrizerReference : invocation
				.getParametrizerReferenceList()) {
			// Wrapped again on every pass and unwrapped back into the builder below, so each
			// parametrizer's map reflects the edits of the one before it.
			final Map<String, Actor.Value> sessionWrapper = SessionWrapper
					.wrap(sessionBuilder);
			boolean parametrizationSucceeded = parametrizerPool.get(
					parametrizerReference).parametrize(actor, sessionWrapper,
					vazelEnvironment);
			if (!parametrizationSucceeded) {
				callback.actorFinished(false, null);
				return;
			}
			SessionWrapper.unwrap(sessionWrapper, sessionBuilder);
		}
		actorsService.asyncInvoke(actor, sessionBuilder.build(), callback);
	}

}
