/*
 * Checks each cron-style time pattern with the parser and, on commit, has the trigger factory
 * create time and pattern triggers for every queued sequence.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.cron.VazelsCrontabParser;
import uk.ac.belveno.vazels.workload.trigger.TriggerFactory;

/**
 * Validates cron-style time patterns and queues every sequence with time or pattern triggers, as
 * written, so that the sequence that runs is the one the pool holds.
 */
public class TimeTriggerRule extends InvocationSequenceRule {
  private final TriggerFactory triggerFactory;
  private final List<InvocationSequence> sequences = new LinkedList<>();
  private final VazelsCrontabParser parser;

  public TimeTriggerRule(TriggerFactory triggerFactory, VazelsCrontabParser parser) {
    this.triggerFactory = triggerFactory;
    this.parser = parser;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    // Emptied so that commitLast sees only the sequences from this definition.
    this.sequences.clear();
    return forEach(messages, def);
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    boolean valid = true;
    for (String pattern : seq.getTimePatternTriggerList()) {
      try {
        // Only IllegalArgumentException is caught and its message reported, so each bad pattern
        // adds one message and the loop still tries the rest.
        parser.parse(pattern);
      } catch (IllegalArgumentException e) {
        messages.add(e.getMessage());
        valid = false;
      }
    }
    // The sequence is queued whether or not its patterns parsed.
    if (!seq.getTimeTriggerList().isEmpty()
        || !seq.getTimePatternTriggerList().isEmpty()) {
      sequences.add(seq);
    }
    return valid;
  }

  @Override
  public void commitLast() {
    for (InvocationSequence seq : this.sequences) {
      // Both factory calls are made for each sequence, even when one of its two trigger lists is
      // empty.
      this.triggerFactory.createTimeTrigger(seq);
      this.triggerFactory.createTimePatternTriggers(seq);
    }
  }
}
