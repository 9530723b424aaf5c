/*
 * Checks Markov transitions. Probabilities must be non-negative and sum to at most 1, and every
 * transition target must name a sequence with that reference name, either in this definition or in
 * one committed earlier. Targets are resolved only after the whole definition is walked, so a
 * transition may point to a sequence declared later. commitLast adds this definition's named
 * sequences to the pool under their reference names.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.MarkovTransition;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class MarkovTransitionRule extends InvocationSequenceRule {
  private final Pool<InvocationSequence> committed;

  /**
   * Named sequences of the current definition. A later sequence with the same reference name
   * replaces an earlier one, and unnamed sequences can never be transition targets.
   */
  private final Map<String, InvocationSequence> uncommitted = new HashMap<>();
  /**
   * Every target named by any transition in the current definition.
   */
  private final Set<String> required = new HashSet<>();

  public MarkovTransitionRule(Pool<InvocationSequence> committed) {
    this.committed = committed;
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    boolean valid = true;
    double totalProbability = 0;
    for (MarkovTransition transition : seq.getTransitionList()) {
      final double probability = transition.getProbability();
      if (probability < 0) {
        messages.add("Invalid negative transition probability");
        valid = false;
      }
      // A negative probability is reported but still summed, so it lowers the total. With 0.6 then
      // 0.5 the total reaches 1.1 and fails.
      totalProbability += probability;
      // Checked after each addition, so one overflowing sequence can report this message several
      // times. A sum below 1 is allowed, and so is one above it by rounding alone.
      if (totalProbability > 1 + 1e-9) {
        messages.add("The sum of transition probabilities exceeds 1.");
        valid = false;
      }
      required.add(transition.getInvocationSequenceReference());
    }
    if (seq.hasReferenceName()) {
      uncommitted.put(seq.getReferenceName(), seq);
    }
    return valid;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    uncommitted.clear();
    required.clear();
    boolean valid = true;
    if (!forEach(messages, def)) {
      valid = false;
    }
    for (String ref : required) {
      if (committed.get(ref) == null && uncommitted.get(ref) == null) {
        messages.add(MessageFormat.format("Transition to undeclared query reference - {0}", ref));
        valid = false;
      }
    }
    return valid;
  }

  @Override
  public void commitLast() {
    for (Entry<String, InvocationSequence> pair : uncommitted.entrySet()) {
      committed.add(pair.getKey(), pair.getValue());
    }
  }
}
