/*
 * Starts saving a resource whose content arrives slowly through a pipe, and starts reading the
 * same resource meanwhile. It then checks that the read gets the full new content once the save
 * ends.
 */
package uk.ac.belveno.vazels.cfg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.time.DummyTimeService;

public class FileBasedConfigurationManagerTest {
	/**
	 * The timeout turns a save and a read that block each other into a failure rather than a hang.
	 */
	@Test(timeout = 10000)
	public void resourceReadDuringItsSaveGetsTheWholeNewContent() throws Exception {
		WriteableCfgManager cfg = FileBasedConfigurationManager.createCfgManager(new DummyTimeService(),
				Configuration.TestConfiguration.newBuilder()
						.setTopology(Configuration.Topology.newBuilder().setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0))
						.setConfigDir(Files.createTempDirectory("config").toString()).build());
		// a save, as addcfg makes it, whose content is slow to come
		PipedOutputStream content = new PipedOutputStream();
		Pipe saved = new Pipe();
		saved.setSource(new PipedInputStream(content));
		Thread save = new Thread(() -> cfg.saveResource("factor", saved));
		save.start();
		// The pauses put the save in progress before the read starts, and the read waiting before
		// any content is written.
		Thread.sleep(300);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		Thread get = new Thread(() -> {
			Pipe pipe = new Pipe();
			pipe.setSink(read);
			cfg.getResource("factor", null, pipe);
		});
		get.start();
		Thread.sleep(300);
		content.write("new".getBytes());
		// Closing the writer ends the piped stream so the save can finish.
		content.close();
		save.join();
		get.join();
		assertEquals("new", read.toString());
	}
}
