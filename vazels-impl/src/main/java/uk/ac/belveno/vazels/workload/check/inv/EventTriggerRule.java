/*
 * Collects the event trigger selectors declared by each invocation sequence and, on commit,
 * registers one alarm listener per sequence with the query manager for each of its selectors. add
 * empties the collected map before walking the definition, and commitLast uses whatever the last
 * add collected.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.WriteableQueryManager.AlarmListener;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.trigger.TriggerFactory;

public class EventTriggerRule extends InvocationSequenceRule {
  private final WriteableQueryManager queryManager;
  private final TriggerFactory triggerFactory;
  /**
   * Keyed by the sequence itself, so sequences equal by value merge their selectors into one list
   * and share one listener; a sequence with no event triggers gets no entry.
   */
  private final Map<InvocationSequence, List<String>> alarms = new HashMap<>();

  public EventTriggerRule(WriteableQueryManager queryManager, TriggerFactory triggerFactory) {
    this.queryManager = queryManager;
    this.triggerFactory = triggerFactory;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    alarms.clear();
    return forEach(messages, def);
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    boolean valid = true;
    // Selectors are only recorded, never checked, so valid stays true.
    for (String eventTrigger : seq.getEventTriggerList()) {
      if (!alarms.containsKey(seq)) {
        alarms.put(seq, new LinkedList<>());
      }
      alarms.get(seq).add(eventTrigger);
    }
    return valid;
  }

  @Override
  public void commitLast() {
    for (Map.Entry<InvocationSequence, List<String>> entry : alarms.entrySet()) {
      AlarmListener listener = triggerFactory.createAlarmTrigger(entry.getKey());
      for (String selector : entry.getValue()) {
        queryManager.addAlarm(selector, listener);
      }
    }
  }
}
