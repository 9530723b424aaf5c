package uk.ac.belveno.vazels.workload.trigger;

import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Workload;

public interface TriggerFactory {

  /**
   *  A trigger will create an instance of the InvocationSequence specified as soon as there is a Value in 
   *  the Actor place that the returned AlarmListener will be bound to.
   */
  WriteableQueryManager.AlarmListener createAlarmTrigger(Workload.InvocationSequence invocationSequence);
  
  /**
   *  An exact point in time specified as UnixTime in milliseconds is used to trigger an instance of the 
   *  InvocationSequence as indicated.
   */
  void createTimeTrigger(Workload.InvocationSequence invocationSequence);
  
  /**
   *  A trigger will create an instance of the InvocationSequence specified as soon as there is a new distributed
   *  transaction started for which the returned Observer will be called.
   */
  TransactionService.RemoteDistributedTransactionObserver createTransactionTrigger(Workload.InvocationSequence invocationSequence);
  
  /**
   * Starts one recurring trigger per cron-style pattern listed on the sequence; a sequence with no
   * patterns starts nothing.
   */
  void createTimePatternTriggers(Workload.InvocationSequence invocationSequence);

  /**
   *  Specifies that the scenario type of this invocation sequence approximately follows the load curve.
   */
  void createLoadCurveTriggers(Workload.InvocationSequence invocationSequence);

}
