/*
 * Tests ControlCentreImpl in-process, started by ControlCentreStart.start from the same
 * command-line options a user passes. startCc picks a free RMI port and creates a temporary
 * experiment folder and an empty identity file. It then starts the cc and binds a proxy vazel
 * under CONTROL_SERVICE on that port, so no real probe or vazel process is needed. Each test calls
 * startCc first, then drives a slot through accept, downloadCompleted and connect, or checks that
 * bad input is refused. startCc also sets the experiment field, which the refusal test reads.
 */
package uk.ac.belveno.vazels.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.cc.ControlCentreStart;
import uk.ac.belveno.vazels.cc.model.ControlCentreImpl;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.control.AcceptResultBean;
import uk.ac.belveno.vazels.control.VazelStart;
import uk.ac.belveno.vazels.time.DummyTimeService;

/** The cc as its start creates it, with a registry on a free loopback port and a vazel that answers every call. */
public class ControlCentreTest {
	/**
	 * Reassigned by every startCc call, so it only holds the folder of the cc started by the
	 * current test and is null before that call.
	 */
	private File experiment;

	private ControlCentreImpl startCc(String groups, long evolveTimeout) throws Exception {
		int rmiPort;
		// Port 0 lets the operating system pick a free port; the socket closes at the end of the
		// try so the cc can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			rmiPort = socket.getLocalPort();
		}
		experiment = Files.createTempDirectory("cc").toFile();
		// The identity file goes next to the experiment folder, named after it with ".id", and is
		// created empty; the checks below expect the probe's identity as "identity", not as this
		// path.
		File identity = new File(experiment.getParentFile(), experiment.getName() + ".id");
		new FileWriter(identity).close();
		// "--groups=g1:1,g2:1" yields two groups of one host each, as the status list in the first
		// test shows; the fixed ssh port 2022 and siena port 7000 come back in the probe's
		// configuration.
		ControlCentreImpl centre = ControlCentreStart.start(new String[] { "--install_dir=target/vazels",
				"--experiment_dir=" + experiment, "--experiment_name=test", "--groups=" + groups,
				"--rmi_host=localhost", "--rmi_port=" + rmiPort, "--start_rmi=true", "--siena_host=localhost",
				"--siena_port=7000", "--ssh_host=localhost", "--ssh_port=2022", "--ssh_user=root",
				"--ssh_identity=" + identity, "--evolve_timeout=" + evolveTimeout });
		// Every ControlService method answers without a real vazel: methods returning primitive
		// boolean get true, methods returning List get an empty list, and all others get null.
		Object vazel = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ControlService.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? true
						: method.getReturnType() == List.class ? Collections.emptyList() : null);
		// Exported on an anonymous port and bound under the name EndToEndTest also uses to look up
		// a vazel, in the registry at the cc's RMI port, so the cc reaches this proxy when it
		// contacts the vazel.
		Naming.rebind("//localhost:" + rmiPort + "/CONTROL_SERVICE", UnicastRemoteObject.exportObject((ControlService) vazel, 0));
		return centre;
	}

	@Test
	public void probeReadsItsConfigurationAndWalksToConnected() throws Exception {
		ControlCentreImpl centre = startCc("g1:1,g2:1", 60000);
		// Group ranks start at 1 and host ranks at 0, so the first free slot of g1 comes back as
		// group 1, host 0.
		AcceptResultBean accepted = centre.accept("localhost");
		assertEquals(1, (int) accepted.groupRank);
		assertEquals(0, (int) accepted.hostRank);

		// getConfiguration is a private static method of VazelStart, so it is opened by reflection
		// and invoked with a null target to read the conf file the vazel itself would read.
		Method read = VazelStart.class.getDeclaredMethod("getConfiguration", String.class);
		read.setAccessible(true);
		Configuration.TestConfiguration conf = (Configuration.TestConfiguration) read.invoke(null, accepted.confFile.getPath());
		WriteableCfgManager cfg = FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), conf);
		// The topology holds 3 groups, although --groups names only 2.
		assertEquals(3, cfg.getTopologyCopy().getGroupCount());
		assertEquals("localhost", cfg.getDownloadServiceSettingsCopy().getHost());
		assertEquals(2022, cfg.getDownloadServiceSettingsCopy().getPort());
		assertEquals("identity", cfg.getDownloadServiceSettingsCopy().getIdentity());
		assertEquals("download", cfg.getDownloadServiceSettingsCopy().getDownloadDir());
		assertEquals("output", cfg.getOutputManagerSettingsCopy().getOutputBaseDirectory());
		assertEquals("fifos", cfg.getActorServiceSettingsCopy().getNamedFifosFolder());
		assertEquals(123, cfg.getTimeServiceSettingsCopy().getNtpServerPort());
		assertEquals(Configuration.PubSubServiceSettings.Protocol.TCP, cfg.getPubSubSettingsCopy().getProtocol());
		assertEquals(7000, cfg.getPubSubSettingsCopy().getMasterPort());
		assertEquals(30, cfg.getExecutionServiceSettingsCopy().getCorePoolSize());
		assertEquals("log4j.props", cfg.getLoggingSettingsCopy().getLog4JConfigFile());
		assertEquals("vazel.log", cfg.getLogOutputFile().getPath());

		// A successful download followed by connect moves the slot to CONNECTED, while g2's slot
		// stays FREE; a FREE status ends in a space where the host would follow.
		centre.downloadCompleted("localhost", 1, 0, true);
		assertTrue(centre.connect("localhost", 1, 0));
		assertEquals(List.of("group rank 1 (g1), host rank 0  -->  CONNECTED @ localhost",
				"group rank 2 (g2), host rank 0  -->  FREE "), centre.getAllStatuses());
	}

	@Test
	public void mappingRestrictionDecidesTheRanks() throws Exception {
		ControlCentreImpl centre = startCc("g1:1,g2:1", 60000);
		// With this restriction localhost is only placed in group 2: the first accept gets g2's
		// single slot, and the second is refused because that slot is taken and g1 is excluded.
		centre.setMappingRestrictions(new String[] { "localhost:-2.*" });
		assertEquals(2, (int) centre.accept("localhost").groupRank);
		assertFalse(centre.accept("localhost").accepted);
	}

	@Test
	public void failedDownloadFreesTheSlot() throws Exception {
		ControlCentreImpl centre = startCc("g1:1", 60000);
		centre.accept("localhost");
		// A failed download frees the slot, so the next accept gets the same group 1 slot again.
		centre.downloadCompleted("localhost", 1, 0, false);
		assertEquals("group rank 1 (g1), host rank 0  -->  FREE ", centre.getStatus(1, 0));
		assertEquals(1, (int) centre.accept("localhost").groupRank);
	}

	@Test
	public void probeThatDoesNotEvolveInTimeIsDiscarded() throws Exception {
		// The evolve timeout is 300 ms; sleeping 1500 ms leaves a wide margin for the cc to
		// discard the slot, after which connect fails and the slot is FREE again.
		ControlCentreImpl centre = startCc("g1:1", 300);
		centre.accept("localhost");
		centre.downloadCompleted("localhost", 1, 0, true);
		Thread.sleep(1500);
		assertFalse(centre.connect("localhost", 1, 0));
		assertEquals("group rank 1 (g1), host rank 0  -->  FREE ", centre.getStatus(1, 0));
	}

	@Test
	public void refusesWrongRanksSettingsWorkloadsAndOptions() throws Exception {
		ControlCentreImpl centre = startCc("g1:1", 60000);
		// With one group of one host the only valid pair is group 1, host 0.
		assertRefused("Invalid group rank", () -> centre.getStatus(2, 0));
		assertRefused("Invalid host rank", () -> centre.getStatus(1, 1));
		// The default core pool size is 30. The arguments after the group are core size, maximum
		// size and keep-alive: 1 with maximum 40 is accepted, while 41 above maximum 40 is
		// refused.
		assertEquals(30, centre.getCorePoolSize(1));
		centre.setThreadPoolSettings(1, 1, 40, 0);
		assertEquals(1, centre.getCorePoolSize(1));
		assertRefused("Invalid thread pool settings", () -> centre.setThreadPoolSettings(1, 41, 40, 0));
		File notAWorkload = new File(experiment, "bad.txt");
		Files.writeString(notAWorkload.toPath(), "actor { no_such_field: 1 }");
		// The refusal names the unknown field of the text workload, and the failed add leaves the
		// group's workload list empty.
		assertRefused("no_such_field", () -> centre.addWorkloadDefs(1, notAWorkload));
		assertEquals(0, centre.listWorkloadDefs(1).length);
		// With no options at all, install_dir is the option reported missing.
		assertRefused("Wrong or missing option - install_dir", () -> ControlCentreStart.start(new String[0]));
	}

	/**
	 * Lets the refusal checks pass lambdas that throw checked exceptions.
	 */
	private interface Call {
		Object call() throws Exception;
	}

	/**
	 * Only a RuntimeException counts as a refusal: fail throws an AssertionError, which the catch
	 * does not take, and checked exceptions leave the method and fail the test. String.valueOf
	 * turns a null message into "null", so the contains check cannot throw.
	 */
	private static void assertRefused(String message, Call call) throws Exception {
		try {
			call.call();
			fail("should be refused: " + message);
		} catch (RuntimeException e) {
			assertTrue(e.toString(), String.valueOf(e.getMessage()).contains(message));
		}
	}
}
