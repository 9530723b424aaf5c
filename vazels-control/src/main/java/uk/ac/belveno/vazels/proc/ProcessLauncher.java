/*
 * Starts an external command in a chosen directory and echoes its merged output, labelled, to
 * standard output. Callers can wait for completion and get success from the exit code. Or they can
 * return at once while the echoing continues in the background.
 */
package uk.ac.belveno.vazels.proc;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class ProcessLauncher {

	private final ExecutorService executorService;

	private Process lastExecuted;

	public ProcessLauncher(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * The command is split on single spaces, so "ls -l /tmp" becomes three arguments, and an
	 * argument containing a space cannot be passed. The exit code is checked only when wait is
	 * true; otherwise the method returns true once the process has started.
	 */
	public boolean exec(final String command, final File workingDir, final boolean wait,
			final String label) throws IOException, InterruptedException {

		// Build the process
		final ProcessBuilder builder = new ProcessBuilder(command.split(" "));
		builder.directory(workingDir);

		// Redirect error stream to input stream
		builder.redirectErrorStream(true);
		// Replaced on every call, so getLastExecuted reflects only the most recent launch.
		this.lastExecuted = builder.start();

		// Redirect process output
		Runnable redirector = new StreamRedirecter(this.lastExecuted.getInputStream(), label);

		if (wait) {

			// Runs on this thread, reading until the process closes its output, before the waitFor
			// below.
			redirector.run();

		} else {

			if (this.executorService != null) {

				this.executorService.execute(redirector);

			} else {

				new Thread(redirector).start();
			}
		}

		return wait ? this.lastExecuted.waitFor() == 0 : true;
	}

	public Process getLastExecuted() {
		return lastExecuted;
	}

}
