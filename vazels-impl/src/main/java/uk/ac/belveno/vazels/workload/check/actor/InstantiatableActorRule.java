/*
 * Checks that every actor in a definition can be created by the actors service. On commit, it
 * registers those actors with the service and with the shared actor pool under their reference
 * names.
 */
package uk.ac.belveno.vazels.workload.check.actor;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class InstantiatableActorRule implements ConsistencyRule {

	private final ActorsService actorsService;

	private final Pool<Workload.Actor> actorPool;

	private final List<Workload.Actor> pending = new LinkedList<>();

	public InstantiatableActorRule(ActorsService actorsService,
			Pool<Workload.Actor> actorPool) {
		super();
		this.actorsService = actorsService;
		this.actorPool = actorPool;
	}

	@Override
	public boolean add(List<String> messages, Workload.WorkloadDefinition workloadDefinition) {
		boolean isConsistent = true;
		// Cleared on each add, so pending holds only the latest definition's actors and commitLast
		// applies just those.
		pending.clear();
		pending.addAll(workloadDefinition.getActorList());

		// Every actor is checked, so all missing ones are reported and not only the first.
		for (Workload.Actor actor : pending) {
			if (!actorsService.existsActor(actor.getType(),
					actor.getActorClass())) {
				isConsistent = false;
				messages.add(MessageFormat.format(
						"Cannot instantiate actor {0}.", actor));
			}
		}

		return isConsistent;
	}

	@Override
	public void commitLast() {
		for (Workload.Actor actor : pending) {
			actorsService.addActor(actor);
			actorPool.add(actor.getReferenceName(), actor);
		}
	}

}
