/*
 * Holds a directed graph of declared entities and the entities they depend on, and checks each new
 * batch before it joins. add stages a batch in pending, replacing any batch staged before it, and
 * rejects duplicate keys, references to undeclared keys, and cycles. commitAll then merges the
 * staged batch into the committed graph. Lookups consult both maps, so a batch can refer to its
 * own entries as well as committed ones.
 */
package uk.ac.belveno.vazels.workload.check.depend;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class DependencyGraph {

	private final Map<DependencyKey, List<DependencyKey>> dependencyGraph;
	private final Map<DependencyKey, List<DependencyKey>> pending;

	{
		dependencyGraph = new HashMap<DependencyKey, List<DependencyKey>>();
		pending = new HashMap<DependencyKey, List<DependencyKey>>();
	}

	public void commitAll() {
		dependencyGraph.putAll(pending);
	}

	public boolean add(List<PendingEntry> pendingEntries, List<String> messages) {
		boolean isConsistent = true;
		pending.clear();

		for (PendingEntry pendingEntry : pendingEntries) {
			DependencyKey key = pendingEntry.key;
			// A key that is already committed, or staged earlier in this batch, is a duplicate:
			// the first staged entry stays, and later ones are only reported.
			if (!dependencyGraph.containsKey(key) && !pending.containsKey(key)) {
				pending.put(key, pendingEntry.dependencies);
			} else {
				isConsistent = false;
				messages.add(MessageFormat.format(
						"{0} has been declared multiple times", key));
			}
		}

		for (Map.Entry<DependencyKey, List<DependencyKey>> entry : pending
				.entrySet()) {
			for (DependencyKey dependency : entry.getValue()) {
				if (!dependencyGraph.containsKey(dependency)
						&& !pending.containsKey(dependency)) {
					isConsistent = false;
					messages.add(MessageFormat.format(
							"{0} references undeclared {1}.", entry.getKey(),
							dependency));
				}
			}

			// Runs for each staged key, so a cycle made only of new keys is reported once for
			// every key on it.
			if (hasCycle(entry.getKey(), messages))
				isConsistent = false;
		}

		return isConsistent;
	}

	/**
	 * Breadth-first search from key over both maps, where parents records which node first reached
	 * each node so the path back can be rebuilt. Unknown keys yield no edges, so missing
	 * dependencies do not stop the search.
	 */
	private boolean hasCycle(DependencyKey key, List<String> messages) {
		Queue<DependencyKey> queue = new LinkedList<>();
		Map<DependencyKey, DependencyKey> parents = new HashMap<>();
		queue.add(key);
		while (!queue.isEmpty()) {
			DependencyKey current = queue.poll();
			for (DependencyKey dependency : getDependencies(current)) {
				if (dependency.equals(key)) {
					reportCycle(parents, current, key, messages);
					return true;
				}
				if (!parents.containsKey(dependency)) {
					parents.put(dependency, current);
					queue.add(dependency);
				}
			}
		}
		return false;
	}

	/**
	 * Example: with edges A to B, B to C and C to A, the search from A reaches C with parents C:B
	 * and B:A, so the message reads A<-C<-B<-A.
	 */
	private void reportCycle(Map<DependencyKey, DependencyKey> parents,
			DependencyKey current, DependencyKey key, List<String> messages) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		while (!current.equals(key)) {
			sb.append("<-").append(current);
			current = parents.get(current);
		}
		sb.append("<-").append(key);
		messages.add(MessageFormat.format(
				"The following cyclic dependency is introduced - {0}", sb));
	}

	private List<DependencyKey> getDependencies(DependencyKey key) {

		if (dependencyGraph.containsKey(key)) {
			return dependencyGraph.get(key);
		} else if (pending.containsKey(key)) {
			return pending.get(key);
		} else {
			return Collections.emptyList();
		}
	}

}
