/*
 * Two-phase check: add validates a definition and reports problems, and commitLast applies the
 * last definition added.
 */
package uk.ac.belveno.vazels.workload.check;

import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload;

public interface ConsistencyRule {

	boolean add(List<String> messages, Workload.WorkloadDefinition workloadDefinition);

	void commitLast();

}
