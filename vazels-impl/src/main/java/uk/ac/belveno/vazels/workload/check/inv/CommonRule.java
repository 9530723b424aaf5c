/*
 * Checks each invocation sequence's traceability, distribution, threshold and timeout settings,
 * and on commit stores every sequence seen by the last add in a shared pool. add empties the
 * pending list and walks the definition through forEach, which calls doAdd once per sequence with
 * sub-sequences first. commitLast then copies the pending list into the pool, whatever the last
 * add returned. Irrelevant thresholds or timeouts only produce a warning message, while every
 * other problem also makes the result false.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class CommonRule extends InvocationSequenceRule {
  private final Pool<InvocationSequence> pool;
  /**
   * Filled by doAdd for every sequence visited, valid or not, and emptied only at the start of
   * add.
   */
  private final List<InvocationSequence> pending = new LinkedList<>();

  public CommonRule(Pool<InvocationSequence> pool) {
    this.pool = pool;
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    pending.add(seq);
    boolean valid = true;
    final boolean traceable = seq.hasTraceable() && seq.getTraceable();
    if (traceable && !seq.hasReferenceName()) {
      valid = false;
      messages.add(
          MessageFormat.format("Invocation sequence {0} is declared traceable but does not have reference name.", seq));
    }
    final boolean distributed = seq.hasDistributed() && seq.getDistributed();
    if (traceable && distributed && (!seq.hasFailureThreshold() || !seq.hasSuccessThreshold())) {
      valid = false;
      messages.add(
          MessageFormat.format(
              "Invocation sequence {0} is distributed and traceable but does not have success and failure thresholds",
              seq));
    }
    // Warning only, so valid is left unchanged. For example, a traceable but not distributed
    // sequence with failureThreshold 0 gets this warning and also the non-positive error below, so
    // doAdd returns false.
    if ((seq.hasFailureThreshold() || seq.hasSuccessThreshold()) && (!distributed || !traceable)) {
      messages.add(
          MessageFormat.format("Invocation sequence {0} declares irrelevant thresholds that will be ignored.", seq));
    }
    if (seq.hasTimeout() && !traceable) {
      messages.add(
          MessageFormat.format("Invocation sequence {0} declares irrelevant timeout that will be ignored.", seq));
    }
    if (seq.hasFailureThreshold() && seq.getFailureThreshold() <= 0) {
      valid = false;
      messages.add(MessageFormat.format("The failure threshold declared in {0} is not positive", seq));
    }
    if (seq.hasSuccessThreshold() && seq.getSuccessThreshold() <= 0) {
      valid = false;
      messages.add(MessageFormat.format("The success threshold declared in {0} is not positive", seq));
    }
    if (seq.hasTimeout() && seq.getTimeout() <= 0) {
      valid = false;
      messages.add(MessageFormat.format("The timeout declared in {0} is not positive", seq));
    }
    return valid;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    pending.clear();
    return forEach(messages, def);
  }

  @Override
  public void commitLast() {
    for (InvocationSequence seq: pending) {
      // The key is the sequence's hash code, so sequences that are equal by value produce the same
      // key.
      pool.add(seq.hashCode(), seq);
    }
  }
}
