/*
 * Starts the C++ and Python launchers with their run.sh scripts, then drives them through an
 * in-process PipeBasedActorService. The @BeforeClass method builds an experiment folder with
 * ExperimentSetupImpl and copies the example actors plus a throwing C++ actor into the launcher
 * folders. It starts the actor service with a proxy OutputManager that records each snapshot in a
 * shared queue, then starts the launchers and registers three actors before any test runs. The
 * tests invoke actors asynchronously and wait on queues for at most 30 s per result. The last test
 * instead runs a whole vazel from a copy of the group folder, with its fifos folder replaced by a
 * file.
 */
package uk.ac.belveno.vazels.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.belveno.vazels.actor.PipeBasedActorService;
import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Output;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.cc.setup.ExperimentSetupImpl;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.control.StartupObject;
import uk.ac.belveno.vazels.proc.ProcessLauncher;
import uk.ac.belveno.vazels.time.DummyTimeService;

/** The C++ and Python launchers, started by their run scripts, behind the vazel's own actor service. */
public class LaunchersTest {
	/**
	 * Shared by the actor service and the process launcher.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Holds "title reference value" strings from every test, so checkLauncher skips those with
	 * other titles.
	 */
	private static final BlockingQueue<String> snapshots = new LinkedBlockingQueue<>();
	private static final List<Process> launchers = new LinkedList<>();
	private static ActorsService actors;
	private static File group;

	@BeforeClass
	public static void startLaunchers() throws Exception {
		StartupObject settings = new StartupObject();
		settings.installDir = new File("target/vazels");
		settings.experimentRootDir = Files.createTempDirectory("launchers").toFile();
		settings.groupNames = List.of("g1");
		settings.hostsPerGroup = List.of(1);
		// The server addresses and identity file only have to exist for the setup; the test never
		// contacts them.
		settings.sshServerIdentityFile = new File("target/vazels/run_cc.sh");
		settings.experimentName = "launchers";
		settings.rmiServer = settings.sienaServer = settings.sshServer = new InetSocketAddress("localhost", 1);
		ExperimentSetupImpl setup = new ExperimentSetupImpl(settings);
		setup.setup();
		// The group folder, which holds SUE and Vazels; the last test copies both from it.
		group = setup.getVazelsDir(1).getParentFile();
		Path example = Path.of("target/vazels/example");
		Files.copy(example.resolve("cpp_actor.cc"), setup.getVazelsDir(1).toPath().resolve("CPP_launcher/cpp_actor.cc"));
		Files.copy(example.resolve("py_actor.py"), setup.getVazelsDir(1).toPath().resolve("PYTHON_launcher/py_actor.py"));
		Files.writeString(setup.getVazelsDir(1).toPath().resolve("CPP_launcher/throwing_actor.cc"), "#include \"actor.h\"\n"
				+ "#include <stdexcept>\nclass ThrowingActor : public vazels::Actor {\npublic:\n"
				+ "  bool invoke(vazels::SnapshotWriter&, std::map<std::string, double>&) { throw std::runtime_error(\"boom\"); }\n"
				+ "};\nVAZELS_ACTOR(ThrowingActor)\n");

		// Only the topology and the named fifos folder inside the group's Vazel folder are set;
		// everything else keeps its default.
		Configuration.TestConfiguration configuration = Configuration.TestConfiguration.newBuilder()
				.setTopology(Configuration.Topology.newBuilder().setCcAddress("localhost").setSelfGroupRank(1).setSelfHostRank(0))
				.setActorServiceSettings(Configuration.ActorServiceSettings.newBuilder()
						.setNamedFifosFolder(new File(setup.getVazelDir(1), "fifos").getAbsolutePath()))
				.build();
		// snapshot(title, reference, value) adds e.g. "cpp_load CPP_actor 7.0" to the queue; "&&
		// false" makes the call return false after the add, and every other method returns null.
		OutputManager output = (OutputManager) java.lang.reflect.Proxy.newProxyInstance(LaunchersTest.class.getClassLoader(),
				new Class<?>[] { OutputManager.class }, (proxy, method, args) -> method.getName().equals("snapshot")
						? snapshots.add(args[0] + " " + args[1] + " " + ((Actor.Value) args[2]).getDoubleValue()) && false
						: null);
		actors = PipeBasedActorService.createActorsService(
				FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), configuration), output,
				new SimpleLog("actors"), executor);
		// The actor service has to be running before the launchers start and the actors are added.
		assertTrue(actors.start());
		ProcessLauncher processLauncher = new ProcessLauncher(executor);
		for (String type : new String[] { "CPP", "PYTHON" }) {
			// Each launcher runs in its own folder; getLastExecuted gives its process so
			// stopLaunchers can destroy it.
			processLauncher.exec("sh run.sh 2", new File(setup.getVazelsDir(1), type + "_launcher"), false, type + " launcher");
			launchers.add(processLauncher.getLastExecuted());
		}
		// added before any test invokes them, as a workload is added before the start: the vazel
		// keeps no order between its writes to one fifo
		actors.addActor(actor("throwing", "ThrowingActor", Workload.ActorType.CPP));
		actors.addActor(actor("CPP_actor", "CountingActor", Workload.ActorType.CPP));
		actors.addActor(actor("PYTHON_actor", "py_actor.CountingActor", Workload.ActorType.PYTHON));
	}

	private static Workload.Actor actor(String name, String actorClass, Workload.ActorType type) {
		return Workload.Actor.newBuilder().setReferenceName(name).setActorClass(actorClass).setType(type).build();
	}

	@AfterClass
	public static void stopLaunchers() {
		launchers.forEach(Process::destroy);
	}

	@Test(timeout = 120000)
	public void cppActorIsFoundInvokedAndWritesItsSnapshot() throws Exception {
		checkLauncher(Workload.ActorType.CPP, "CountingActor", "cpp_load");
	}

	@Test(timeout = 120000)
	public void pythonActorIsFoundInvokedAndWritesItsSnapshot() throws Exception {
		checkLauncher(Workload.ActorType.PYTHON, "py_actor.CountingActor", "py_load");
	}

	@Test(timeout = 120000)
	public void cppActorThatThrowsFailsItsInvocationAndTheLauncherGoesOn() throws Exception {
		// Invoked with an empty session; the callback must report failure within 30 s, and
		// checkLauncher then shows the same C++ launcher still answering.
		Workload.Actor actor = actor("throwing", "ThrowingActor", Workload.ActorType.CPP);
		BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
		actors.asyncInvoke(actor, Actor.InvocationSession.getDefaultInstance(), (success, after) -> results.add(success));
		assertEquals(false, results.poll(30, TimeUnit.SECONDS));
		checkLauncher(Workload.ActorType.CPP, "CountingActor", "cpp_load");
	}

	@Test(timeout = 120000)
	public void vazelWhoseActorServiceCannotStartEndsAndStopsItsSystemUnderExperiment() throws Exception {
		// the group's folder as a probe downloads it, with a file where the fifos folder goes
		File host = Files.createTempDirectory("host").toFile();
		// SUE's run.sh is replaced by a sleep with a distinctive command line, and the fifos
		// folder by a plain file, so the actor service cannot start.
		assertEquals(0, new ProcessBuilder("cp", "-r", group + "/SUE", group + "/Vazels", host.getPath()).start().waitFor());
		Files.writeString(host.toPath().resolve("SUE/run.sh"), "exec sleep 3131\n");
		Path vazel = host.toPath().resolve("Vazels/Vazel");
		Files.writeString(vazel.resolve("vazel.conf"), "topology { cc_address: \"localhost\" self_group_rank: 1 self_host_rank: 0 } "
				+ "time_service_settings { update_rate: 1000 }");
		assertEquals(0, new ProcessBuilder("rm", "-r", vazel.resolve("fifos").toString()).start().waitFor());
		Files.writeString(vazel.resolve("fifos"), "");
		// The vazel must end on its own within 30 s and log why; pgrep exiting 1 means no process
		// matches, so the SUE's sleep was stopped too.
		assertTrue(new ProcessBuilder("sh", "run.sh").directory(vazel.toFile()).start().waitFor(30, TimeUnit.SECONDS));
		assertTrue(Files.readString(vazel.resolve("vazel.log")).contains("Could not start actors service"));
		assertEquals(1, new ProcessBuilder("pgrep", "-f", "sleep 3131").start().waitFor());
	}

	/**
	 * The reference name is type plus "_actor", e.g. "CPP_actor", matching the actor registered at
	 * startup. A fresh session carrying load 7 must come back with count=1.0 added and load
	 * unchanged. Snapshots are then drained until one with the expected title appears; a 30 s poll
	 * that returns null ends the loop and fails the final assertion.
	 */
	private void checkLauncher(Workload.ActorType type, String actorClass, String snapshotTitle) throws Exception {
		assertTrue(actors.existsActor(type, actorClass));
		assertFalse(actors.existsActor(type, actorClass + "Missing"));
		Workload.Actor actor = actor(type + "_actor", actorClass, type);
		BlockingQueue<String> results = new LinkedBlockingQueue<>();
		Actor.InvocationSession session = Actor.InvocationSession.newBuilder().addEntries(Actor.SessionEntry.newBuilder()
				.setKey("load").setValue(Actor.Value.newBuilder().setDoubleValue(7))).build();
		actors.asyncInvoke(actor, session, (success, after) -> results.add(success + " " + after.getEntriesList().stream()
				.map(entry -> entry.getKey() + "=" + entry.getValue().getDoubleValue()).sorted().toList()));
		assertEquals("true [count=1.0, load=7.0]", results.poll(30, TimeUnit.SECONDS));
		String snapshot;
		do {
			snapshot = snapshots.poll(30, TimeUnit.SECONDS);
		} while (snapshot != null && !snapshot.startsWith(snapshotTitle));
		assertEquals(snapshotTitle + " " + type + "_actor 7.0", snapshot);
	}
}
