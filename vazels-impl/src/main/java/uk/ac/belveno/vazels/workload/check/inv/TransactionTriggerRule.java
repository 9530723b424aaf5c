/*
 * Groups invocation sequences by the distributed transaction triggers they name. On commit, it
 * registers a new transaction trigger for each sequence as an observer of each such trigger name.
 * No check is made, so add returns true for any definition.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.trigger.TriggerFactory;

public class TransactionTriggerRule extends InvocationSequenceRule {
  /**
   * Maps a trigger name to the sequences naming it, in visiting order. A sequence that lists the
   * same name twice appears twice and gets two observers.
   */
  private final Map<String, List<InvocationSequence>> sequences = new HashMap<>();
  private final TransactionService transactionService;
  private final TriggerFactory triggerFactory;

  public TransactionTriggerRule(TransactionService transactionService, TriggerFactory triggerFactory) {
    this.transactionService = transactionService;
    this.triggerFactory = triggerFactory;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    this.sequences.clear();
    return forEach(messages, def);
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    for (String trigger : seq.getDistributedTransactionTriggerList()) {
      if (!this.sequences.containsKey(trigger)) {
        this.sequences.put(trigger, new LinkedList<>());
      }
      this.sequences.get(trigger).add(seq);
    }
    return true;
  }

  @Override
  public void commitLast() {
    for (Entry<String, List<InvocationSequence>> entry : this.sequences.entrySet()) {
      for (InvocationSequence seq : entry.getValue()) {
        // A fresh trigger is created for each pair of name and sequence, so a sequence listed
        // under two names gets two separate triggers.
        this.transactionService.addObserver(entry.getKey(),
            this.triggerFactory.createTransactionTrigger(seq));
      }
    }
  }
}
