/*
 * Runs the NTP time service against an unresolvable host and against a silent UDP socket. It
 * counts logged failures in 1.1 s and checks that the poller ends when its executor is shut down.
 * It also checks that the execution time stays blocked until startExecution, ignoring a bare
 * notify.
 */
package uk.ac.belveno.vazels.time;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;

/** The time service as the vazel creates it, polling every 200 ms. */
public class NTPTimeServiceTest {
	private static ConfigurationManager settings(String server, int port) {
		return FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), Configuration.TestConfiguration.newBuilder()
				.setTopology(Configuration.Topology.newBuilder().setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0))
				.setTimeServiceSettings(Configuration.TimeServiceSettings.newBuilder().setNtpServer(server).setNtpServerPort(port).setUpdateRate(200))
				.build());
	}

	/** The polls that failed in 1.1 s; then the executor shuts down and the poller must end. */
	private static int failedPolls(String server, int port) throws Exception {
		// Every log call counts, whatever its level, since the override records each message.
		List<Object> errors = new CopyOnWriteArrayList<>();
		ExecutorService executor = Executors.newCachedThreadPool();
		NTPTimeService.createTimeService(settings(server, port), executor, new SimpleLog("time") {
			@Override
			protected void log(int type, Object message, Throwable t) {
				errors.add(message);
			}
		}).start();
		Thread.sleep(1100);
		// shutdownNow interrupts the poller; awaitTermination returning true shows it stopped
		// within a second.
		executor.shutdownNow();
		assertTrue(executor.awaitTermination(1, TimeUnit.SECONDS));
		return errors.size();
	}

	@Test
	public void failedPollsWaitTheUpdateRateAndThePollerEndsWhenInterrupted() throws Exception {
		// a name that does not resolve fails at once
		int failed = failedPolls("no.such.host.invalid", 123);
		// Failing at once and then pausing 200 ms, the poller fits about 6 tries in 1.1 s; the
		// range allows slack.
		assertTrue(failed + " failed polls", failed >= 1 && failed <= 8);
		// a server that never answers: each poll gives up after the update rate
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			failed = failedPolls("127.0.0.1", silent.getLocalPort());
			// A 200 ms wait for each answer on top of the 200 ms pause leaves room for about 3
			// tries, hence 2 to 4.
			assertTrue(failed + " failed polls", failed >= 2 && failed <= 4);
		}
	}

	@Test
	public void executionTimeWaitsForTheStartWhateverWakesItEarlier() throws Exception {
		ExecutorService executor = Executors.newCachedThreadPool();
		TimeService time = NTPTimeService.createTimeService(settings("no.such.host.invalid", 123), executor, new SimpleLog("time"));
		time.start();
		BlockingQueue<Object> result = new LinkedBlockingQueue<>();
		new Thread(() -> {
			try {
				result.add(time.getExecutionTime());
			} catch (RuntimeException e) {
				result.add(e);
			}
		}).start();
		Thread.sleep(300);
		// notifyAll needs the monitor held. Any caller waiting on this monitor wakes early and
		// must go back to waiting, since execution has not started.
		synchronized (time) {
			time.notifyAll();
		}
		// No result within 300 ms shows the early wake-up did not release it.
		assertNull(result.poll(300, TimeUnit.MILLISECONDS));
		// Starting 1000 ms in the past means the returned execution time must be at least 1000.
		time.startExecution(System.currentTimeMillis() - 1000);
		assertTrue(((Long) result.poll(2, TimeUnit.SECONDS)) >= 1000);
		executor.shutdownNow();
	}
}
