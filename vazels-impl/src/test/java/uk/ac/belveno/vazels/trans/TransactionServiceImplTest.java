/*
 * Tests the transaction service against recording fakes. The output-manager proxy turns each call
 * into a key and value in snapshots. The pub-sub proxy turns each call into a method name and
 * arguments in published. Each test drives start, part-end or timeout and compares those lists, so
 * entry order is part of what is checked.
 */
package uk.ac.belveno.vazels.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.proto.Actor;

public class TransactionServiceImplTest {
	/**
	 * Copy-on-write lists let the fakes append from pool threads while a test thread reads them.
	 */
	private final List<String> snapshots = new CopyOnWriteArrayList<>();
	private final List<String> published = new CopyOnWriteArrayList<>();
	/**
	 * Both handlers return false via the trailing && false. The value in args[2] is read as a
	 * double except for keys ending in EXECUTION_TIME, which keep only their name.
	 */
	private final TransactionService transactions = TransactionServiceImpl.newInstance(
			(OutputManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OutputManager.class },
					(proxy, method, args) -> snapshots.add(args[0] + " " + (args[0].toString().endsWith("EXECUTION_TIME") ? "" : ((Actor.Value) args[2]).getDoubleValue())) && false),
			(PubSubService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PubSubService.class },
					(proxy, method, args) -> published.add(method.getName() + " " + args[0] + (args[1] instanceof Boolean ? " " + args[1] : "")) && false),
			Executors.newCachedThreadPool(), new WallClock(), new SimpleLog("transactions"));

	/** Execution time is the wall clock. */
	private static class WallClock implements TimeService {
		public boolean start() {
			return true;
		}

		public void startExecution(long startTime) {
		}

		public long getExecutionTime() {
			return System.currentTimeMillis();
		}

		public void sleepUntil(long executionTime) throws InterruptedException {
			Thread.sleep(Math.max(1, executionTime - getExecutionTime()));
		}

		/**
		 * Math.max keeps the timeout at 1 ms or more: Object.wait(0) would wait with no limit, and
		 * a passed target would be negative, which wait rejects. The caller must hold the lock's
		 * monitor.
		 */
		public void sleepUntil(long executionTime, Object lock) throws InterruptedException {
			lock.wait(Math.max(1, executionTime - getExecutionTime()));
		}
	}

	@Test
	public void thresholdsDecideWhenATransactionEnds() {
		// With these arguments the transaction stays open after one successful part and closes on
		// the second.
		String distributed = transactions.startDistributedTransaction("d", 2, 1, null, true);
		// subscribed for the ends before the start is announced, so no quick end is missed
		assertEquals(List.of("subscribeForEndDistributedTransaction " + distributed, "publishStartDistributedTransaction d"), published);
		transactions.endTransactionPart(distributed, true);
		assertEquals(List.of("TRANSACTION_d_OPENED 1.0"), snapshots);
		transactions.endTransactionPart(distributed, true);
		// Closing sends the opened count back down by -1, then the outcome, then an execution time
		// whose value is not captured.
		assertEquals(List.of("TRANSACTION_d_OPENED 1.0", "TRANSACTION_d_OPENED -1.0", "TRANSACTION_d_SUCCESS 1.0", "TRANSACTION_d_EXECUTION_TIME "), snapshots);

		snapshots.clear();
		transactions.endTransactionPart(transactions.monitorLocalTransaction("l"), false);
		// A failed local end records FAILURE and, unlike the success above, no execution time.
		assertEquals(List.of("TRANSACTION_l_OPENED 1.0", "TRANSACTION_l_OPENED -1.0", "TRANSACTION_l_FAILURE 1.0"), snapshots);

		// An id this service did not issue is still published as an end with its outcome.
		transactions.endTransactionPart("elsewhere", true);
		assertTrue(published.contains("publishEndDistributedTransaction elsewhere true"));
	}

	@Test
	public void timeoutIsRecordedAndPublishedAsFailure() throws Exception {
		transactions.start();
		String slow = transactions.monitorLocalTransaction("slow", 100L);
		// Polls every 100 ms for at most 50 rounds, about 5 s, until three snapshots exist.
		for (int i = 0; i < 50 && snapshots.size() < 3; i++)
			Thread.sleep(100);
		assertEquals(List.of("TRANSACTION_slow_OPENED 1.0", "TRANSACTION_slow_OPENED -1.0", "TRANSACTION_slow_TIMEOUT 1.0"), snapshots);
		assertTrue(published.contains("publishEndDistributedTransaction " + slow + " false"));
		// Ending a part after the timeout adds no snapshot, so the transaction is not closed
		// twice.
		transactions.endTransactionPart(slow, true);
		assertEquals(3, snapshots.size());
	}
}
