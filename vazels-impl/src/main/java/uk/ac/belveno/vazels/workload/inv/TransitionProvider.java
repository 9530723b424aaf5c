/*
 * Chooses a follow-on sequence for a finished one; the caller treats null as none.
 */
package uk.ac.belveno.vazels.workload.inv;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;

public interface TransitionProvider {

	InvocationSequence provideTransition(InvocationSequence sequence);

}
