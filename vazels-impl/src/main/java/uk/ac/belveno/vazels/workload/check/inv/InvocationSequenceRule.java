/*
 * Walks every invocation sequence of a workload definition, including nested sub-sequences at any
 * depth, and passes each one to the subclass's doAdd.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;

public abstract class InvocationSequenceRule implements ConsistencyRule {
  protected final boolean forEach(List<String> messages, WorkloadDefinition def) {
    return add(messages, def.getInvocationSequenceList());
  }

  // Sub-sequences are checked before the sequence that contains them.
  private boolean add(List<String> messages, List<InvocationSequence> seqs) {
    // A failure does not stop the walk: every sequence is still visited, so all messages are
    // gathered.
    boolean valid = true;
    for (InvocationSequence seq: seqs) {
      if (!add(messages, seq.getSubSequenceList())) {
        valid = false;
      }
      if (!doAdd(messages, seq)) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Appends any problems to messages and returns false if seq is invalid.
   */
  protected abstract boolean doAdd(List<String> messages, InvocationSequence seq);
}
