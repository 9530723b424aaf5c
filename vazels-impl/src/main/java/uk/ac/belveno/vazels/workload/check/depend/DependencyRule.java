/*
 * Turns a workload definition into dependency entries, lets a DependencyGraph check them, and
 * commits the staged batch on commitLast. Queries depend on the queries named by their local query
 * selectors and on the actors named by their local snapshot selectors. Parametrizers and actors
 * are declared with no dependencies. Invocation sequences, nested ones included, depend on the
 * actors and parametrizers of their invocations and on the queries in their event triggers.
 */
package uk.ac.belveno.vazels.workload.check.depend;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.common.idgen.IdGenerator;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;

public class DependencyRule implements ConsistencyRule {

	/**
	 * Lives as long as the rule, so entries committed from earlier definitions are available to
	 * later ones.
	 */
	private final DependencyGraph graph;
	private final IdGenerator idGenerator;

	{
		graph = new DependencyGraph();
	}

	public DependencyRule(IdGenerator idGenerator) {
		super();
		this.idGenerator = idGenerator;
	}

	@Override
	public boolean add(List<String> messages, Workload.WorkloadDefinition workloadDefinition) {
		List<PendingEntry> pendingEntries = new LinkedList<>();
		for (Workload.Query query : workloadDefinition.getQueryList()) {
			List<DependencyKey> dependencies = new LinkedList<>();
			for (Workload.LocalQuerySelector localQuerySelector : query
					.getLocalQuerySelectorList()) {
				dependencies.add(new DependencyKey(Workload.Query.class,
						localQuerySelector.getLocalQueryId()));
			}
			for (Workload.LocalSnapshotSelector localSnapshotSelector : query
					.getLocalSnapshotSelectorList()) {
				// A snapshot selector without an actor adds no dependency.
				if (localSnapshotSelector.hasActor())
					dependencies.add(new DependencyKey(Workload.Actor.class,
							localSnapshotSelector.getActor()));
			}
			pendingEntries.add(new PendingEntry(new DependencyKey(Workload.Query.class,
					query.getReferenceName()), dependencies));
		}
		for (Workload.Parametrizer parametrizer : workloadDefinition.getParametrizerList()) {
			pendingEntries.add(new PendingEntry(new DependencyKey(
					Workload.Parametrizer.class, parametrizer.getReferenceName()),
					Collections.<DependencyKey>emptyList()));
		}
		for (Workload.Actor actor : workloadDefinition.getActorList()) {
			pendingEntries.add(new PendingEntry(new DependencyKey(Workload.Actor.class,
					actor.getReferenceName()), Collections
					.<DependencyKey>emptyList()));
		}
		for (Workload.InvocationSequence invocationSequence : workloadDefinition.getInvocationSequenceList()) {
			addEntries(invocationSequence, pendingEntries);
		}
		return graph.add(pendingEntries, messages);
	}

	private void addEntries(Workload.InvocationSequence invocationSequence,
			List<PendingEntry> pendingEntries) {
		// Sub-sequences are added first, as separate entries; the parent gets no edge to them,
		// only to what its own invocations and triggers use.
		for (Workload.InvocationSequence subSequence : invocationSequence
				.getSubSequenceList()) {
			addEntries(subSequence, pendingEntries);
		}
		// unnamed sequences get a generated name so they can still be keyed
		String referenceName = invocationSequence.hasReferenceName() ? invocationSequence.getReferenceName() : idGenerator.generateId();
		DependencyKey referenceKey = new DependencyKey(
				Workload.InvocationSequence.class, referenceName);
		List<DependencyKey> dependencies = new LinkedList<>();
		// The actor and each parametrizer of every invocation become dependencies, so they must be
		// declared in this batch or in one committed earlier.
		for (Workload.Invocation invocation : invocationSequence.getInvocationList()) {
			dependencies.add(new DependencyKey(Workload.Actor.class, invocation
					.getActorReference()));
			for (String parametrizer : invocation
					.getParametrizerReferenceList()) {
				dependencies.add(new DependencyKey(Workload.Parametrizer.class,
						parametrizer));
			}
		}
		for (String queryReference : invocationSequence.getEventTriggerList()) {
			dependencies.add(new DependencyKey(Workload.Query.class, queryReference));
		}
		pendingEntries.add(new PendingEntry(referenceKey, dependencies));
	}

	@Override
	public void commitLast() {
		// Applies only the entries staged by the most recent add.
		graph.commitAll();
	}

}
