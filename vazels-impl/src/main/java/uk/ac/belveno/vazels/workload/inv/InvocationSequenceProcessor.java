/*
 * Accepts an invocation sequence to start running.
 */
package uk.ac.belveno.vazels.workload.inv;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;

public interface InvocationSequenceProcessor {
	void processNewSequence(InvocationSequence sequence);
}
