/*
 * Pairs a declared key with the keys it depends on; DependencyGraph.add checks and stages each of
 * these pairs.
 */
package uk.ac.belveno.vazels.workload.check.depend;

import java.util.List;

class PendingEntry {

	public final DependencyKey key;

	public final List<DependencyKey> dependencies;

	public PendingEntry(DependencyKey key, List<DependencyKey> dependencies) {
		super();
		this.key = key;
		this.dependencies = dependencies;
	}

}
