/*
 * Starts JavaEntryPoint.main on a freshly made named fifo in a daemon thread, opens and closes
 * that fifo for writing, and expects main to have returned within five seconds.
 */
package uk.ac.belveno.vazels.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/** The Java launcher as its run script starts it, on a request fifo of its own. */
public class JavaEntryPointTest {
	@Test
	public void launcherEndsWhenTheVazelClosesItsRequestFifo() throws Exception {
		File requests = new File(Files.createTempDirectory("fifos").toFile(), "JAVA_OUTBOUND_FIFO");
		assertEquals(0, new ProcessBuilder("mkfifo", requests.getPath()).start().waitFor());
		Thread launcher = new Thread(() -> JavaEntryPoint.main(new String[] { requests.getPath(), "responses", "2", "60000" }));
		launcher.setDaemon(true);
		launcher.start();
		// Opening a fifo to write waits until the launcher has it open to read; closing it at once
		// leaves the reader at end of file.
		new FileOutputStream(requests).close();
		launcher.join(5000);
		assertFalse(launcher.isAlive());
	}
}
