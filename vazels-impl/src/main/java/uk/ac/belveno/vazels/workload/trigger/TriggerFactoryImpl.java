/*
 * Turns each kind of trigger declared on an invocation sequence into runs of a fresh processor
 * from the processor factory. Alarm and transaction triggers return listeners that start a run
 * when called back, while time, time-pattern and load-curve triggers are Runnables handed to the
 * shared executor. Each time and time-pattern run waits until its moment, queues the next link of
 * its chain and only then starts the sequence, so a slow run does not hold back the next trigger
 * time. Exceptions inside these runnables are logged rather than propagated.
 */
package uk.ac.belveno.vazels.workload.trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.QueryManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.workload.cron.VazelsCrontabIterator;
import uk.ac.belveno.vazels.workload.cron.VazelsCrontabParser;
import uk.ac.belveno.vazels.workload.inv.InvocationSequenceProcessorFactory;

public class TriggerFactoryImpl implements TriggerFactory {
  
  private final InvocationSequenceProcessorFactory factory;
  private final ExecutorService executorService;
  private final TimeService timeService;
  private final Log logger;
  private final VazelsCrontabParser parser;
  private final QueryManager queryManager;
  private final TransactionService transactionService;

  public TriggerFactoryImpl(InvocationSequenceProcessorFactory factory, ExecutorService executorService, TimeService timeService,
      Log logger, VazelsCrontabParser parser, QueryManager queryManager, TransactionService transactionService) {
    this.factory = factory;
    this.executorService = executorService;
    this.timeService = timeService;
    this.logger = logger;
    this.parser = parser;
    this.queryManager = queryManager;
    this.transactionService = transactionService;
  }

  @Override
  public WriteableQueryManager.AlarmListener createAlarmTrigger(final Workload.InvocationSequence invocationSequence) {
    return new WriteableQueryManager.AlarmListener() {

      @Override
      public void valueChanged(String alarmName, Actor.Value value) {
        // Every change of the bound value starts a new run; the alarm name and the value itself
        // are ignored, so repeated changes start repeated runs.
        factory.createProcessor().processNewSequence(invocationSequence);
      }
    };
  }

  @Override
  public void createTimeTrigger(final Workload.InvocationSequence invocationSequence) {
    // Starts the chain at the earliest time; each run schedules the next index itself.
    executorService.execute(this.new TimeTrigger(invocationSequence, 0));
  }
  
  private class TimeTrigger implements Runnable {
    
    private final Workload.InvocationSequence sequence;
    /**
     * Position in the ascending sort of the time triggers, not in the list as given.
     */
    private final int index;
    
    public TimeTrigger(Workload.InvocationSequence sequence, int index) {
      this.sequence = sequence;
      this.index = index;
    }
    
    @Override
    public void run() {
      try {
        // Once the index passes the last time trigger the chain simply ends; an empty list ends it
        // at once. The times are taken in ascending order, whatever the order listed.
        final List<Long> times = new ArrayList<>(sequence.getTimeTriggerList());
        Collections.sort(times);
        if (index < times.size()) {
          timeService.sleepUntil(times.get(index));
          // Only the index is carried between links, so each link sorts again; for times 300, 100,
          // 200, index 0 waits until 100 and queues index 1, which waits until 200.
          executorService.execute(new TimeTrigger(sequence, index + 1));
          factory.createProcessor().processNewSequence(sequence);
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  @Override
  public TransactionService.RemoteDistributedTransactionObserver createTransactionTrigger(final Workload.InvocationSequence invocationSequence) {
    return new TransactionService.RemoteDistributedTransactionObserver() {

      @Override
      public void distributedTransactionStarted(String transName, String transId, int groupRank, int hostRank) {
        // The processor ends this host's part of the started transaction, unlike the other triggers.
        factory.createProcessor(transId).processNewSequence(invocationSequence);
      }
    };
  }
  
  @Override
  public void createTimePatternTriggers(Workload.InvocationSequence invocationSequence) {
    // Each pattern gets its own chain, so two patterns matching the same moment start two runs,
    // and an empty list starts none.
    for (String timePattern : invocationSequence.getTimePatternTriggerList()) {
      executorService.execute(this.new TimePatternTrigger(invocationSequence, parser.parse(timePattern)));
    }
  }
  
  private class TimePatternTrigger implements Runnable {

    private final Workload.InvocationSequence sequence;
    /**
     * Shared by every link of one chain; each link is queued only after the previous one has taken
     * its next time, so the iterator is advanced by one link at a time.
     */
    private final VazelsCrontabIterator iterator;

    public TimePatternTrigger(Workload.InvocationSequence sequence, VazelsCrontabIterator iterator) {
      this.sequence = sequence;
      this.iterator = iterator;
    }

    @Override
    public void run() {
      try {
        Long next = iterator.getNext();
        // A null time means the pattern has no further match, which ends the chain.
        if (next != null) {
          timeService.sleepUntil(next);
          executorService.execute(new TimePatternTrigger(sequence, iterator));
          factory.createProcessor().processNewSequence(sequence);
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
      }
    }
  }
  
  @Override
  public void createLoadCurveTriggers(Workload.InvocationSequence sequence) {
    executorService.execute(this.new LoadCurveTrigger(sequence));
  }
  
  private class LoadCurveTrigger implements Runnable {

    private final Workload.InvocationSequence sequence;

    public LoadCurveTrigger(Workload.InvocationSequence sequence) {
      this.sequence = sequence;
    }

    @Override
    public void run() {
      try {
        // One long-running task walks the whole curve: the start point, then, for each segment,
        // evenly spaced steps whose last step lands exactly on the segment's end point.
        Workload.LoadCurve loadCurve = sequence.getLoadCurveTrigger();
        Workload.LoadCurvePoint lastPoint = loadCurve.getStart();
        ensureCount(lastPoint.getNumTransactions(), lastPoint.getTimestamp());
        for (Workload.LoadCurveSegment segment : loadCurve.getSegmentList()) {
          long startTime = lastPoint.getTimestamp();
          Workload.LoadCurvePoint endPoint = segment.getEndPoint();
          long endTime = endPoint.getTimestamp();
          int startCount = lastPoint.getNumTransactions();
          int endCount = endPoint.getNumTransactions();
          int numTracks = segment.getNumTracks();
          for (int track = 0; track < numTracks; track++) {
            double ratio = (double) (track + 1) / numTracks;
            // With start 10 at time 0, end 30 at time 1000 and 4 tracks, the ratios 0.25, 0.5,
            // 0.75 and 1 give targets 15, 20, 25 and 30 at 250, 500, 750 and 1000; the casts
            // truncate toward zero, so on a falling curve the counts round toward the start count.
            int thisTrackCount = startCount + (int) ((endCount - startCount) * ratio);
            long thisTrackTimestamp = startTime + (long) ((endTime - startTime) * ratio);
            ensureCount(thisTrackCount, thisTrackTimestamp);
          }
          // A segment with zero tracks sets no targets but still moves the start point to its end.
          lastPoint = endPoint;
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
      }
    }
    
    // Starts enough new sequences to bring the number of opened transactions up to the desired count.
    private void ensureCount(int desiredNumberOfTransactions, long timestamp) throws InterruptedException {
      // The opened count is read only after the wait, so it reflects the transactions open at that
      // moment.
      timeService.sleepUntil(timestamp);
      Actor.Value value = queryManager.getValue(transactionService.getStatusPrefix(
          sequence.getReferenceName(), TransactionService.Status.OPENED));
      // A value without a double counts as zero opened.
      int currentOpened = value.hasDoubleValue() ? (int) value.getDoubleValue() : 0;
      // Only a shortfall starts sequences: a desired count of 25 with 18 opened starts 7, while a
      // surplus starts none and stops none.
      for (int i = 0; i < desiredNumberOfTransactions - currentOpened; i++) {
        // Each start is queued separately, so slow sequences do not delay the next step of the
        // curve.
        executorService.execute(new Runnable() {
          
          @Override
          public void run() {
            try {
              factory.createProcessor().processNewSequence(sequence);
            } catch (Exception e) {
              logger.error(e.getMessage(), e);
            }
          }
        });
      }
    }
  }

}
