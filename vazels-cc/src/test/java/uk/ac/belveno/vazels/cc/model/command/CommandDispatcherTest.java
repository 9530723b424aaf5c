/*
 * Dispatches stub commands to hosts through a four-thread pool and checks the text report. The
 * report must hold a header, each command's output, and per-host success or failure lines with
 * group and host rank. It must also hold the exception text, and a timeout line when a command
 * outlives the wait.
 */
package uk.ac.belveno.vazels.cc.model.command;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import uk.ac.belveno.vazels.cc.model.api.HostInfo;
import uk.ac.belveno.vazels.cc.model.api.NodeStatus;

public class CommandDispatcherTest {
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	private static HostInfo host(String name, int rank) {
		return new HostInfo(1, "g", rank, name, NodeStatus.CONNECTED);
	}

	/**
	 * Each worker writes one output line, sleeps the given milliseconds, then optionally throws,
	 * so one factory covers success, failure and slowness.
	 */
	private static VazelsCommandFactory command(long sleep, boolean fail) {
		return host -> new DispatchWorker(null, host) {
			@Override
			protected void doRun() throws Exception {
				output("ran on " + host.host);
				Thread.sleep(sleep);
				if (fail)
					throw new IllegalStateException("broken vazel");
			}
		};
	}

	@Test
	public void reportsEachHostAndTheFailingOne() {
		CommandDispatcher dispatcher = new CommandDispatcher(pool);
		dispatcher.addTask(host("h1", 0), command(0, false));
		dispatcher.addTask(host("h2", 1), command(0, true));
		String report = dispatcher.dispatchAll();
		assertTrue(report, report.startsWith("Dispatching command to 2 vazels; Available threads = 4\n"));
		assertTrue(report, report.contains("ran on h1\n") && report.contains("Command successful on h1 (group rank = 1, group name = g, host rank = 0)\n"));
		assertTrue(report, report.contains("Command failed on h2 (group rank = 1, group name = g, host rank = 1)\n")
				&& report.contains("java.lang.IllegalStateException: broken vazel"));
	}

	@Test
	public void reportsATimeout() {
		CommandDispatcher dispatcher = new CommandDispatcher(pool);
		dispatcher.addTask(host("slow", 0), command(2000, false));
		// With a 100 ms wait against a 2000 ms sleep, the report still holds the output written
		// before the wait ran out, followed by the timeout line.
		String report = dispatcher.dispatchAll(100);
		assertTrue(report, report.endsWith("ran on slow\nTimeout - some of the tasks did not complete\n"));
	}
}
