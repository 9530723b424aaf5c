/*
 * Tracks transactions and writes their counts to the output manager. A monitored transaction is
 * opened in the shared OpenedTransactions, which writes 1 to its OPENED prefix. Each ended part
 * counts down its success or failure threshold, and reaching zero, or a timeout reported by the
 * worker that start() runs, records the outcome once, writes -1 to OPENED and closes the
 * transaction. A part ended where no header is held is published, and the monitoring host receives
 * it through receivedEnd. Observers registered by name are told of each distributed start message.
 */
package uk.ac.belveno.vazels.trans;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.PubSubService.Sender;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.TransactionService.RemoteDistributedTransactionObserver;
import uk.ac.belveno.vazels.api.TransactionService.Status;
import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.common.idgen.IdGenerator;
import uk.ac.belveno.vazels.common.idgen.IdGeneratorImpl;

/**
 * Implementation of {@code TransactionService}.
 * 
 */
public class TransactionServiceImpl implements TransactionService, TimeoutObserver {
	private final OutputManager outputManager;
	private final PubSubService pubSubService;
	private final ExecutorService executorService;
	private final IdGenerator generator;
	private final OpenedTransactions openedTransactions;
	private final TimeService timeService;
	private final TransactionTimeoutWorkerFactory timeoutWorkerFactory;
	
	/**
	 * Observer sets keyed by transaction name. A key is added together with the start subscription
	 * and removed together with the unsubscription.
	 */
	private final ConcurrentHashMap<String, Set<RemoteDistributedTransactionObserver>> observers
		= new ConcurrentHashMap<String, Set<RemoteDistributedTransactionObserver>>();
	
	TransactionServiceImpl(OutputManager outputManager,
			PubSubService pubSubService,
			ExecutorService executorService,
			IdGenerator generator,
			OpenedTransactions openedTransactions,
			TimeService timeService, TransactionTimeoutWorkerFactory timeoutWorkerFactory) {
		this.outputManager = outputManager;
		this.pubSubService = pubSubService;
		this.executorService = executorService;
		this.generator = generator;
		this.openedTransactions = openedTransactions;
		this.timeService = timeService;
		this.timeoutWorkerFactory = timeoutWorkerFactory;
	}

	@Override
	public void addObserver(String transName, RemoteDistributedTransactionObserver observer) {
		// Only the call that creates the set subscribes, so adding a second observer for the same
		// name does not subscribe twice.
		if (observers.putIfAbsent(transName, Collections.<RemoteDistributedTransactionObserver>synchronizedSet(new HashSet<RemoteDistributedTransactionObserver>())) == null) {
			pubSubService.subscribeForStartDistributedTransaction(transName, this);
		}
		
		observers.get(transName).add(observer);
	}
	
	@Override
	public void endTransactionPart(String transId, boolean success) {
		TransactionHeader header = openedTransactions.get(transId);

		// A header exists only where the transaction was opened with monitoring. Elsewhere the
		// result is published for the monitoring host.
		if (header != null) {
			// Example: a success threshold of 3 is recorded as SUCCESS on the third success, while
			// failures count down their own threshold.
			recordIfThresholdExceeded(header, success ? header.successThreshold : header.failureThreshold, success ? Status.SUCCESS : Status.FAILURE);
		} else {
			pubSubService.publishEndDistributedTransaction(transId, success);
		}
	}

	private void recordIfThresholdExceeded(TransactionHeader th, AtomicInteger threshold, Status status) {
		// Counts keep falling after the outcome is recorded, but the closed flag in record stops
		// any second record.
		if(threshold.decrementAndGet() <= 0) {
			record(th, status);
		}
	}

	@Override
	public String startDistributedTransaction(String transName, Integer successCountThreshold, Integer failureCountThreshold, Long timeout, boolean waitForResult) {
		String transId = generator.generateId();
		
		// Without waitForResult, nothing is opened or recorded for this id on this host.
		if(waitForResult) {
			monitor(transName, successCountThreshold, failureCountThreshold, timeout, transId);
			
			// The subscription is made after opening, so any end messages find the header, and
			// before the start is announced, so no end message comes before it.
			pubSubService.subscribeForEndDistributedTransaction(transId, this);
		}
		pubSubService.publishStartDistributedTransaction(transName, transId);
		
		return transId;
	}

	private void monitor(String transName, Integer successCountThreshold,
			Integer failureCountThreshold, Long timeout, String transId) {
		record(openedTransactions.open(transId, transName, successCountThreshold, failureCountThreshold, timeout), Status.OPENED);
	}
	
	@Override
	public String monitorLocalTransaction(String transName) {
		return monitorLocalTransaction(transName, null);
	}
	
	@Override
	public String monitorLocalTransaction(String transName, Long timeout) {
		String transId = generator.generateId();
		
		// Thresholds of 1 mean that the first success or failure decides the outcome.
		monitor(transName, 1, 1, timeout, transId);
		
		return transId;
	}

	@Override
	public boolean start() {
		// The worker from the factory is handed this service as its timeout observer and runs on
		// the executor.
		executorService.execute(timeoutWorkerFactory.createTransactionTimeoutWorker(this));
		
		return true;
	}

	@Override
	public void receivedEnd(String transId, boolean success, Sender sender) {
		endTransactionPart(transId, success);
	}

	@Override
	public void receivedStart(String transName, String transId, Sender sender) {
		Set<RemoteDistributedTransactionObserver> transObservers = observers.get(transName);
		
		if(transObservers != null) {
			int groupRank = sender.getGroupRank();
			int hostRank = sender.getHostRank();
			
			// toArray copies under the set's lock, so observers may be added meanwhile.
			for(RemoteDistributedTransactionObserver observer : transObservers.toArray(new RemoteDistributedTransactionObserver[0])) {
				observer.distributedTransactionStarted(transName, transId, groupRank, hostRank);
			}
		}
	}

	@Override
	public void removeObservers(String transName) {
		// Drops all observers for the name along with its start subscription.
		observers.remove(transName);
		pubSubService.unsubscribeForStartDistributedTransaction(transName, this);
	}
	
	@Override
	public String getStatusPrefix(String transName, Status status) {
		return getPrefix(transName, status.toString());
	}

	private String getPrefix(String transName, String suffix) {
		// Example: the name login with the suffix EXECUTION_TIME gives
		// TRANSACTION_login_EXECUTION_TIME.
		return MessageFormat.format("TRANSACTION_{0}_{1}", transName, suffix);
	}
	
	private void record(TransactionHeader header, Status status) {
		String transName = header.transName;
		
		if (status == Status.OPENED) {
			// Opening writes 1 to the name's OPENED prefix, and each closing outcome later writes
			// -1 to the same prefix.
			outputManager.snapshot(getStatusPrefix(transName, Status.OPENED), getActorName(), getValue(1));
		} else {						
			// getAndSet lets only the first of success, failure or timeout through, for example
			// when a timeout races the last success.
			if (!header.closed.getAndSet(true)) {
				outputManager.snapshot(getStatusPrefix(transName, Status.OPENED), getActorName(), getValue(-1));
				
				outputManager.snapshot(getStatusPrefix(transName, status), getActorName(), getValue(1));
				
				if (status == Status.SUCCESS) {
					// Execution time is the current execution time minus the start time, so 2,400
					// minus 2,000 gives 400.
					outputManager.snapshot(getTimePrefix(transName), getActorName(), getValue(timeService.getExecutionTime() - header.startTime));
				}
				
				// Removing the header also makes expire skip this transaction's heap entry.
				openedTransactions.close(header.transId);
				
				pubSubService.unsubscribeForEndDistributedTransaction(header.transId, this);
			}
		}
	}
	
	private static String getActorName() {
		// Every snapshot uses the interface's simple name, TransactionService, as its actor.
		return TransactionService.class.getSimpleName();
	}

	@Override
	public String getTimePrefix(String transName) {
		return getPrefix(transName, "EXECUTION_TIME");
	}
	
	private Value getValue(long l) {
		return Value.newBuilder().setDoubleValue(l).build();
	}

	@Override
	public void timeout(TransactionHeader th) {
		// A timed-out transaction is announced as a failed end for its id and then recorded as
		// TIMEOUT.
		pubSubService.publishEndDistributedTransaction(th.transId, false);
		
		record(th, Status.TIMEOUT);
	}
	
	public static TransactionService newInstance(OutputManager outputManager,
			PubSubService pubSubService,
			ExecutorService executorService,
			TimeService timeService, 
			Log logger) {
		
		IdGeneratorImpl generator = new IdGeneratorImpl();
		// One OpenedTransactionsImpl is shared by the service and the timeout worker factory, so
		// the worker expires the headers that the service opens.
		OpenedTransactionsImpl ot = new OpenedTransactionsImpl(timeService);
		TransactionTimeoutWorkerFactoryImpl timeoutFactory = new TransactionTimeoutWorkerFactoryImpl(ot, logger);
		
		return new TransactionServiceImpl(outputManager, pubSubService, executorService, generator, ot, timeService, timeoutFactory);
	}

}
