/*
 * Validates load curve triggers. The start point and each segment end point must have strictly
 * increasing timestamps and non-negative transaction counts, each segment needs at least one
 * track, and the sequence needs a reference name. Every sequence with a load curve trigger is
 * queued, valid or not, and commitLast creates its triggers and registers a summing query over its
 * opened-transaction status. add empties the queue before each walk of the definition.
 */
package uk.ac.belveno.vazels.workload.check.inv;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.TransactionService.Status;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.LoadCurve;
import uk.ac.belveno.vazels.api.proto.Workload.LoadCurvePoint;
import uk.ac.belveno.vazels.api.proto.Workload.LoadCurveSegment;
import uk.ac.belveno.vazels.api.proto.Workload.LocalSnapshotSelector;
import uk.ac.belveno.vazels.api.proto.Workload.Query;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.trigger.TriggerFactory;

/**
 * Checks LoadCurveTriggers are consistent.
 */
public class LoadCurveTriggerRule extends InvocationSequenceRule {
  private final TriggerFactory factory;
  private final List<InvocationSequence> sequences = new LinkedList<>();
  private final WriteableQueryManager queryManager;
  private final TransactionService transactionService;

  public LoadCurveTriggerRule(TriggerFactory factory,
      WriteableQueryManager queryManager,
      TransactionService transactionService) {
    this.factory = factory;
    this.queryManager = queryManager;
    this.transactionService = transactionService;
  }

  @Override
  protected boolean doAdd(List<String> messages, InvocationSequence seq) {
    boolean valid = true;
    if (seq.hasLoadCurveTrigger()) {
      // Starting at -1 means the start point's timestamp must be at least 0.
      long latest = -1;
      final LoadCurve load = seq.getLoadCurveTrigger();
      final LoadCurvePoint start = load.getStart();
      // The start point is passed one track, so only its timestamp and transaction count can fail.
      if (!validateLoadCurvePoint(start, latest, 1, messages)) {
        valid = false;
      }
      latest = start.getTimestamp();
      for (LoadCurveSegment segment : load.getSegmentList()) {
        final LoadCurvePoint point = segment.getEndPoint();
        if (!validateLoadCurvePoint(point, latest, segment.getNumTracks(), messages)) {
          valid = false;
        }
        // This is advanced even when the point failed, so each point is compared with the one
        // before it. With a start at 0 and segment ends at 5 and 5, the second 5 fails with
        // expected at least 6.
        latest = point.getTimestamp();
      }
      if (!seq.hasReferenceName()) {
        messages.add("Invocation sequences with load curve triggers should have reference name");
        valid = false;
      }
      sequences.add(seq);
    }
    return valid;
  }

  private boolean validateLoadCurvePoint(LoadCurvePoint point, long latest, int numTracks, List<String> messages) {
    boolean valid = true;
    final long timestamp = point.getTimestamp();
    if (timestamp <= latest) {
      messages.add(MessageFormat.format(
          "Invalid load curve timestamp - expected at least {0}, got {1}",
          latest + 1, timestamp));
      valid = false;
    }
    if (numTracks < 1) {
      messages.add("Invalud numTracks - should be at least 1");
      valid = false;
    }
    // Zero transactions is accepted; only a negative count fails.
    if (point.getNumTransactions() < 0) {
      messages.add("Invalid numTransactions - cannot be negative");
      valid = false;
    }
    return valid;
  }

  @Override
  public boolean add(List<String> messages, WorkloadDefinition def) {
    sequences.clear();
    return forEach(messages, def);
  }

  @Override
  public void commitLast() {
    for (InvocationSequence seq : sequences) {
      this.factory.createLoadCurveTriggers(seq);
      // The same status prefix serves as the query's reference name and as the title of its single
      // local snapshot selector, with the snapshots combined by SUM.
      final String selector = transactionService.getStatusPrefix(seq.getReferenceName(), Status.OPENED);
      this.queryManager.addQuery(
          Query.newBuilder()
              .setReferenceName(selector)
              .setAggregationFunction(AggregationFunction.SUM)
              .addLocalSnapshotSelector(LocalSnapshotSelector.newBuilder()
                  .setTitle(selector))
              .build());
    }
  }
}
