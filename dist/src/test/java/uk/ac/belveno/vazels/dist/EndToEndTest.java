/*
 * Runs the shipped scripts as separate processes: ssh-keygen, sshd and chronyd, the cc from
 * target/vazels, a probe from its own folder, and cc_client.sh for each command. The @BeforeClass
 * method prepares keys and daemons, starts the cc and waits for it to listen. It then places the
 * example actors in the experiment's Group_1 folders and copies the probe folder into host. The
 * tests run in name order, a_ to j_, and each relies on the state the earlier ones leave: a_
 * connects the vazel and j_ stops everything. Helpers share the static folders and RMI port; run
 * returns merged output, client strips warning lines and waitFor polls for up to a minute.
 */
package uk.ac.belveno.vazels.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.api.proto.Actor;

/**
 * Runs the programs as a user does, on one machine: sshd and chrony on loopback, the cc from the
 * installation folder, a probe in a folder of its own, and the client for every command.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndToEndTest {
	/**
	 * Absolute because every process started here runs with work as its directory.
	 */
	private static final File INSTALL = new File("target/vazels").getAbsoluteFile();
	/**
	 * sshd and chronyd detach into the background, so stopAll finds them only through the pid
	 * files they write.
	 */
	private static final List<String> pidFiles = new ArrayList<>();
	private static File work;
	private static File experiment;
	private static File host;
	private static int rmiPort;
	/**
	 * The cc's process; j_ waits for it to end on its own, and stopAll destroys it in any case.
	 */
	private static Process cc;

	@BeforeClass
	public static void startServersAndControlCentre() throws Exception {
		work = Files.createTempDirectory("e2e").toFile();
		experiment = new File(work, "experiment");
		host = new File(work, "host");
		int sshPort = freePort();
		// Two passphrase-less keys: host_key for sshd and id, the key the cc logs in with; id.pub
		// becomes the only authorized key.
		run(work, "ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", "host_key");
		run(work, "ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", "id");
		Files.copy(new File(work, "id.pub").toPath(), new File(work, "authorized_keys").toPath());
		// sshd listens only on loopback at a free port. StrictModes no skips the ownership checks
		// on the temporary key files, and the sftp path is where Debian-based systems install the
		// server.
		write("sshd_config", "Port " + sshPort + "\nListenAddress 127.0.0.1\nHostKey " + work + "/host_key\n"
				+ "AuthorizedKeysFile " + work + "/authorized_keys\nPidFile " + work + "/sshd.pid\nStrictModes no\n"
				+ "UsePAM no\nPermitRootLogin yes\nSubsystem sftp /usr/lib/openssh/sftp-server\n");
		// sshd needs its privilege-separation folder /run/sshd to exist before it will start.
		new File("/run/sshd").mkdirs();
		// Without -D sshd forks and returns at once, so run does not block; -E sends its log to a
		// file in work.
		run(work, "/usr/sbin/sshd", "-f", work + "/sshd_config", "-E", work + "/sshd.log");
		pidFiles.add(work + "/sshd.pid");
		// chronyd serves its own clock at stratum 8 on loopback port 123, with the command port
		// off; -x keeps it from adjusting the system clock.
		write("chrony.conf", "local stratum 8\nallow 127.0.0.1\nbindaddress 127.0.0.1\nport 123\ncmdport 0\n"
				+ "pidfile " + work + "/chronyd.pid\n");
		// an NTP server already on 127.0.0.1:123 serves as well
		run(work, "chronyd", "-x", "-f", work + "/chrony.conf");
		pidFiles.add(work + "/chronyd.pid");

		rmiPort = freePort();
		// The cc's output goes to cc.out, which the next line polls; siena is started by the cc on
		// another free port.
		cc = new ProcessBuilder("sh", INSTALL + "/run_cc.sh", "--experiment_dir=" + experiment, "--experiment_name=e2e",
				"--groups=g1:1", "--rmi_host=localhost", "--rmi_port=" + rmiPort, "--start_rmi=true",
				"--siena_host=localhost", "--siena_port=" + freePort(), "--start_siena=true", "--ssh_host=localhost",
				"--ssh_port=" + sshPort, "--ssh_user=" + System.getProperty("user.name"), "--ssh_identity=" + work + "/id")
				.directory(work).redirectErrorStream(true).redirectOutput(new File(work, "cc.out")).start();
		// The copies below need the Group_1/Vazels folders and Probe_Folder, so they wait until
		// the cc reports it is listening.
		waitFor(() -> Files.readString(new File(work, "cc.out").toPath()).contains("Control centre listening"));
		// the example's actors and parametrizer, where the README puts them
		Path group = experiment.toPath().resolve("Group_1/Vazels");
		Path example = INSTALL.toPath().resolve("example");
		Files.copy(example.resolve("vazels-example.jar"), group.resolve("Vazel/vazels-example.jar"));
		Files.copy(example.resolve("vazels-example.jar"), group.resolve("JAVA_launcher/vazels-example.jar"));
		Files.copy(example.resolve("shell_actor.sh"), group.resolve("SHELL_launcher/shell_actor.sh"));
		Files.copy(example.resolve("cpp_actor.cc"), group.resolve("CPP_launcher/cpp_actor.cc"));
		Files.copy(example.resolve("py_actor.py"), group.resolve("PYTHON_launcher/py_actor.py"));
		// host does not exist yet, so cp -r makes it a copy of Probe_Folder itself, with
		// run_probe.sh at its top level.
		run(work, "cp", "-r", experiment + "/Probe_Folder", host.getPath());
	}

	@AfterClass
	public static void stopAll() throws Exception {
		// The pid files are checked because a daemon that did not start writes none.
		cc.destroy();
		for (String pidFile : pidFiles)
			if (new File(pidFile).exists())
				run(work, "kill", Files.readString(Path.of(pidFile)).trim());
	}

	@Test
	public void a_probeJoinsWhereTheMappingRestrictionsAllowAndStartsEverything() throws Exception {
		// Group 2 does not exist with "--groups=g1:1", so the probe is refused; "-1.0" then maps
		// localhost to group 1, host 0.
		client("maprestrict", "localhost:-2.*");
		assertTrue(run(host, "sh", "run_probe.sh").contains("did not accept"));
		client("maprestrict", "localhost:-1.0");
		run(host, "sh", "run_probe.sh");
		// Polled because the probe still has to download its folder and start the vazel before the
		// cc marks the slot CONNECTED.
		waitFor(() -> client("getallstatus").contains("group rank 1 (g1), host rank 0  -->  CONNECTED @ localhost"));
		String log = Files.readString(host.toPath().resolve("Vazels/Vazel/vazel.log"));
		for (String service : new String[] { "download", "time", "actors", "pub-sub", "transactions", "workload" })
			assertTrue(service, log.contains(service + " service started"));
		// The launchers start after the services, so each one's start line is waited for in the
		// log.
		for (String launcher : new String[] { "JAVA", "SHELL", "PYTHON", "CPP" })
			waitFor(() -> Files.readString(host.toPath().resolve("Vazels/Vazel/vazel.log"))
					.contains("[" + launcher + " launcher] PRINT - Launcher started"));
	}

	@Test
	public void b_clientPrintsUsageAndRefusesWrongCommands() throws Exception {
		assertTrue(client("help").contains("Supported commands"));
		assertTrue(client("nosuchcommand").contains("No such command - nosuchcommand"));
		assertTrue(client("getcoresize").contains("requires the following attribute - group_rank"));
	}

	@Test
	public void c_statusOfOneVazel() throws Exception {
		assertTrue(client("--group_rank=1", "--host_rank=0", "getstatus").contains("-->  CONNECTED @ localhost"));
	}

	@Test
	public void d_configurationResourcesAndPropertiesReachTheVazel() throws Exception {
		// The resource factor holds 3 and the property load is set to 5; h_ relies on both through
		// the example parametrizer. addcfg also writes a copy into the vazel's config folder.
		File factor = new File(work, "factor");
		Files.writeString(factor.toPath(), "3");
		assertTrue(client("--group_rank=1", "addcfg", "factor", factor.getPath()).contains("Command successful"));
		assertTrue(client("--group_rank=1", "listcfg").contains("factor=" + factor.getPath()));
		assertEquals("3", Files.readString(host.toPath().resolve("Vazels/Vazel/config/factor")));
		assertTrue(client("--group_rank=1", "setprop", "load", "5").contains("Command successful"));
		assertTrue(client("--group_rank=1", "listprops").contains("{load=5}"));
	}

	@Test
	public void e_workloadsAreCheckedAddedAndListed() throws Exception {
		// The unknown-actor workload is refused, then two are accepted; the listing is expected to
		// hold workload_1_2.proto, named with group rank 1.
		String refused = client("--group_rank=1", "addworkload", new File("src/test/resources/unknown_actor.txt").getAbsolutePath());
		assertTrue(refused, refused.contains("Command failed") && refused.contains("Cannot instantiate actor"));
		assertTrue(client("--group_rank=1", "addworkload", INSTALL + "/example/workload.txt").contains("Command successful"));
		String added = client("--group_rank=1", "addworkload", new File("src/test/resources/every_trigger.txt").getAbsolutePath());
		assertTrue(added, added.contains("declares irrelevant thresholds that will be ignored.") && added.contains("Command successful"));
		assertTrue(client("--group_rank=1", "listworkload").contains(experiment + "/Vazel_Workload_Folder/workload_1_2.proto"));
	}

	@Test
	public void f_threadPoolSettings() throws Exception {
		// a core size above the maximum the vazel has (200)
		assertTrue(client("--group_rank=1", "threadscfg", "300", "400", "30000").contains("Command successful"));
		// The arguments are core size, maximum size and keep-alive in milliseconds, read back by
		// the three getters.
		assertTrue(client("--group_rank=1", "threadscfg", "40", "250", "30000").contains("Command successful"));
		assertEquals("40", client("--group_rank=1", "getcoresize").trim());
		assertEquals("250", client("--group_rank=1", "getmaxsize").trim());
		assertEquals("30000", client("--group_rank=1", "getkeepalivetime").trim());
	}

	@Test
	public void g_topologyIsSent() throws Exception {
		assertTrue(client("sendtopology").contains("Command successful"));
	}

	@Test
	public void h_startRunsEveryTriggerActorAndQuery() throws Exception {
		assertTrue(client("start").contains("Command successful"));
		// Waits 6 s for the triggers to fire before getoutput uploads output to Output_Folder/1/0,
		// one folder per snapshot title.
		Thread.sleep(6000);
		assertTrue(client("--group_rank=1", "--host_rank=0", "getoutput").contains("Command successful"));
		Path output = experiment.toPath().resolve("Output_Folder/1/0");
		for (String title : new String[] { "load", "cpp_load", "py_load", "TRANSACTION_timed_SUCCESS", "TRANSACTION_sub_SUCCESS",
				"TRANSACTION_markov_SUCCESS", "TRANSACTION_cron_SUCCESS", "TRANSACTION_event_SUCCESS",
				"TRANSACTION_dist_SUCCESS", "TRANSACTION_on_dist_SUCCESS", "TRANSACTION_curve_SUCCESS" })
			assertTrue(title, Files.isDirectory(output.resolve(title)));
		// The vazel's own control service is looked up directly, in the registry on the cc's RMI
		// port.
		ControlService vazel = (ControlService) Naming.lookup("//localhost:" + rmiPort + "/CONTROL_SERVICE");
		assertTrue(vazel.getAllTrackedQueries().containsAll(List.of("mean_load", "java_load", "twice_load", "remote_load")));
		// the parametrizer's load is the property load times the resource factor
		double remoteLoad = Actor.Value.parseFrom(vazel.getQueryAnswer("remote_load")).getDoubleValue();
		assertTrue(remoteLoad >= 15 && remoteLoad % 15 == 0);
		assertEquals(15, Actor.Value.parseFrom(vazel.getQueryAnswer("mean_load")).getDoubleValue(), 0);
		double javaLoad = Actor.Value.parseFrom(vazel.getQueryAnswer("java_load")).getDoubleValue();
		assertTrue(javaLoad >= remoteLoad);
		assertTrue(Actor.Value.parseFrom(vazel.getQueryAnswer("twice_load")).getDoubleValue() >= javaLoad);
	}

	@Test
	public void i_logAndAllOutputAreUploaded() throws Exception {
		// getlog copies the vazel's log to Log_Folder/1/0/log, where the shell actor's output
		// appears.
		assertTrue(client("--group_rank=1", "--host_rank=0", "getlog").contains("Log file available at"));
		assertTrue(Files.readString(experiment.toPath().resolve("Log_Folder/1/0/log")).contains("shell actor invoked"));
		assertTrue(client("getalloutput").contains("Command successful"));
	}

	@Test
	public void j_stopEndsTheVazelItsLaunchersAndTheControlCentre() throws Exception {
		client("stop");
		assertTrue(cc.waitFor(30, TimeUnit.SECONDS));
		// "(?s)" lets ".*" cross line breaks, so the pattern matches anywhere in ps's multi-line
		// output; polling ends once no vazel or launcher process is left.
		waitFor(() -> !run(work, "ps", "-eo", "args").matches("(?s).*(VazelStart|JavaEntryPoint|ShellEntryPoint|launcher.py|\\./launcher).*"));
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Checks up to 120 times at 500 ms intervals, about a minute, then once more as the assertion;
	 * an exception from the condition ends the wait at once.
	 */
	private static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 120 && !condition.holds(); i++)
			Thread.sleep(500);
		assertTrue(condition.holds());
	}

	private static String client(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("sh", INSTALL + "/cc_client.sh", "--rmi_host=localhost", "--rmi_port=" + rmiPort));
		command.addAll(List.of(args));
		// "(?m)" makes "^" match at every line start, so each line beginning "WARNING: " is
		// removed together with its newline.
		return run(work, command.toArray(new String[0])).replaceAll("(?m)^WARNING: .*\n", "");
	}

	/**
	 * Output is read to its end before waitFor, so the child never blocks on a full pipe; the exit
	 * code is ignored and only the merged output returned.
	 */
	private static String run(File dir, String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	private static void write(String name, String content) throws IOException {
		Files.writeString(new File(work, name).toPath(), content);
	}

	/**
	 * Same as in ControlCentreTest: the operating system picks a port, which is released for the
	 * daemon that will use it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
