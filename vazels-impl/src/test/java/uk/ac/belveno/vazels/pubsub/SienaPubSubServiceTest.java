/*
 * Starts a Siena master dispatcher and two pub/sub services once for the whole class: a publisher
 * at host rank 0 and a subscriber at host rank 1, both in group 1. The tests check query delivery
 * and unsubscription, a burst of values, transaction start and end, and that start waits for the
 * local port. Subscriptions spread asynchronously, so tests repeat a publication until a copy
 * arrives. The services are shared, so each test uses its own names.
 */
package uk.ac.belveno.vazels.pubsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.BeforeClass;
import org.junit.Test;

import siena.HierarchicalDispatcher;
import siena.comm.TCPPacketReceiver;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.time.DummyTimeService;

/** Two vazels' pub/sub services talking through one master dispatcher, as the cc starts it. */
public class SienaPubSubServiceTest {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static int masterPort;
	private static PubSubService publisher;
	private static PubSubService subscriber;

	@BeforeClass
	public static void startMasterAndVazels() throws Exception {
		// The port must be chosen before createService runs, since it reads masterPort.
		masterPort = freePort();
		HierarchicalDispatcher master = new HierarchicalDispatcher();
		master.setReceiver(new TCPPacketReceiver(masterPort), 0);
		executor.execute(master::run);
		publisher = createService(0, freePort());
		publisher.start();
		subscriber = createService(1, freePort());
		subscriber.start();
	}

	private static PubSubService createService(int hostRank, int localPort) {
		Configuration.TestConfiguration configuration = Configuration.TestConfiguration.newBuilder()
				.setTopology(Configuration.Topology.newBuilder().setCcAddress("localhost")
						.setSelfGroupRank(1).setSelfHostRank(hostRank))
				.setPubSubServiceSettings(Configuration.PubSubServiceSettings.newBuilder()
						.setMasterHost("localhost").setMasterPort(masterPort).setLocalPort(localPort))
				.build();
		return SienaPubSubService.createPubSubService(executor,
				FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), configuration),
				new SimpleLog("pubsub"));
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket closes before returning so the
	 * caller can bind that number.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void queryValueReachesSubscriberUntilUnsubscribed() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// Each delivery becomes "qid value time group.host", so the sender's ranks can be asserted
		// as text.
		PubSubService.QuerySubscriber querySubscriber = (qid, value, time, sender) -> received
				.add(qid + " " + value.getDoubleValue() + " " + time + " " + sender.getGroupRank() + "." + sender.getHostRank());
		subscriber.subscribeForQuery("load", querySubscriber);
		Actor.Value value = Actor.Value.newBuilder().setDoubleValue(42).build();
		String first = null;
		// Up to 50 tries of 200 ms, about ten seconds, give the new subscription time to reach the
		// master before a value is expected.
		for (int i = 0; i < 50 && first == null; i++) {
			publisher.publishQuery("load", value, 1234L);
			first = received.poll(200, TimeUnit.MILLISECONDS);
		}
		// Sender 1.0 is the publisher: group 1, host 0.
		assertEquals("load 42.0 1234 1.0", first);
		// a second subscriber to the same query keeps its subscription when the first ends its own
		BlockingQueue<String> second = new LinkedBlockingQueue<>();
		subscriber.subscribeForQuery("load", (qid, v, time, sender) -> second.add(qid + " " + time));
		// The pauses let the new subscription and the unsubscription take effect before the next
		// publication.
		Thread.sleep(500);
		subscriber.unsubscribeForQuery("load", querySubscriber);
		Thread.sleep(500);
		// Drops extra copies left by the retry loop, so only the next publication counts.
		received.clear();
		publisher.publishQuery("load", value, 1235L);
		assertEquals("load 1235", second.poll(5, TimeUnit.SECONDS));
		assertNull(received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void burstOfQueryValuesAllReachSubscriberWithDefaultSettings() throws Exception {
		BlockingQueue<Double> received = new LinkedBlockingQueue<>();
		subscriber.subscribeForQuery("burst", (qid, value, time, sender) -> received.add(value.getDoubleValue()));
		Actor.Value warmUp = Actor.Value.newBuilder().setDoubleValue(-1).build();
		// Publishes the warm-up value until one arrives, showing the subscription is active; the
		// pause and clear then drop late warm-up copies.
		for (int i = 0; i < 50 && received.poll(200, TimeUnit.MILLISECONDS) == null; i++) {
			publisher.publishQuery("burst", warmUp, 0L);
		}
		Thread.sleep(500);
		received.clear();
		Set<Double> expected = new TreeSet<>();
		for (int i = 0; i < 8; i++) {
			expected.add((double) i);
			publisher.publishQuery("burst", Actor.Value.newBuilder().setDoubleValue(i).build(), i);
		}
		Set<Double> values = new TreeSet<>();
		// Collects until all 8 distinct values arrive or 2 s pass with none. Sets ignore order and
		// duplicates, so the test checks only that each value arrives.
		for (Double value; values.size() < 8 && (value = received.poll(2, TimeUnit.SECONDS)) != null;) {
			values.add(value);
		}
		assertEquals(expected, values);
	}

	@Test
	public void distributedTransactionStartAndEndReachSubscribers() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		PubSubService.DistributedTransactionSubscriber transactionSubscriber = new PubSubService.DistributedTransactionSubscriber() {
			public void receivedStart(String name, String id, PubSubService.Sender sender) {
				received.add("start " + name + " " + id + " " + sender.getHostRank());
			}

			public void receivedEnd(String id, boolean success, PubSubService.Sender sender) {
				received.add("end " + id + " " + success + " " + sender.getHostRank());
			}
		};
		subscriber.subscribeForStartDistributedTransaction("order", transactionSubscriber);
		subscriber.subscribeForEndDistributedTransaction("order-7", transactionSubscriber);
		String start = null;
		for (int i = 0; i < 50 && start == null; i++) {
			publisher.publishStartDistributedTransaction("order", "order-7");
			start = received.poll(200, TimeUnit.MILLISECONDS);
		}
		assertEquals("start order order-7 0", start);
		String end = null;
		// Keeps publishing while the polled message is a start left over from the retries above,
		// so the loop ends on the first end message.
		for (int i = 0; i < 50 && (end == null || end.startsWith("start")); i++) {
			publisher.publishEndDistributedTransaction("order-7", true);
			end = received.poll(200, TimeUnit.MILLISECONDS);
		}
		assertEquals("end order-7 true 0", end);
	}

	@Test
	public void startReturnsOnceTheLocalReceiverAnswers() throws Exception {
		int port = freePort();
		PubSubService service = createService(2, port);
		try {
			// Before start nothing listens on the port, so the connection is refused; fail throws
			// an AssertionError, which the IOException catch does not catch.
			new Socket("localhost", port).close();
			fail("nothing should listen before start");
		} catch (IOException expected) {
		}
		// Once start returns, a connection succeeds at once, showing that start waits for the
		// local receiver.
		service.start();
		new Socket("localhost", port).close();
	}
}
