/*
 * Boots one node. It reads vazel.conf, starts the system under test and the node's services,
 * launches one launcher process per actor type, makes sure an RMI registry is running, publishes
 * the control service and then registers with the control centre. Every started process is
 * recorded in one list that is handed to ControlServiceImpl, so later stop requests and the
 * failure path here act on the same processes. Services are created in dependency order, each
 * taking those built before it, and any failure along the way is logged as fatal and destroys the
 * recorded processes.
 */
package uk.ac.belveno.vazels.control;

import com.google.protobuf.TextFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.actor.PipeBasedActorService;
import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.api.NamingUtil;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.Service;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.WorkloadService;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.block.RmiRegistryBlocker;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.common.exec.ExecutorServiceFactory;
import uk.ac.belveno.vazels.common.log.LoggerFactory;
import uk.ac.belveno.vazels.download.DirectSshDownloadService;
import uk.ac.belveno.vazels.output.OutputManagerImpl;
import uk.ac.belveno.vazels.proc.ProcessLauncher;
import uk.ac.belveno.vazels.pubsub.SienaPubSubService;
import uk.ac.belveno.vazels.query.QueryManagerImpl;
import uk.ac.belveno.vazels.time.DummyTimeService;
import uk.ac.belveno.vazels.time.NTPTimeService;
import uk.ac.belveno.vazels.trans.TransactionServiceImpl;
import uk.ac.belveno.vazels.workload.WorkloadServiceImpl;

public class VazelStart {

	private static final String CONTROLLER_THREAD_NAME = "Controller";

	/**
	 * Command prefix used for both the SUE and the launchers. Arguments are appended after its
	 * trailing space.
	 */
	private static final String RUN_LAUNCHER_FILE = "sh run.sh ";

	/**
	 * MessageFormat pattern whose {0} becomes the actor type, giving directories such as
	 * ../JAVA_launcher.
	 */
	private static final String RUN_LAUNCHER_DIR = "../{0}_launcher";

	private static final String VAZEL_CONFIG_FILE = "vazel.conf";

	public static void main(final String[] args) throws FileNotFoundException,
			TextFormat.ParseException, IOException {
		// The RMI security manager is installed before any remote lookup or export takes place.
		System.setSecurityManager(new RMISecurityManager());
		Thread.currentThread().setName(CONTROLLER_THREAD_NAME);
		// The file name is resolved against the working directory.
		final Configuration.TestConfiguration testConfiguration = getConfiguration(VAZEL_CONFIG_FILE);
		final WriteableCfgManager cfgManager = FileBasedConfigurationManager
				.createCfgManager(new DummyTimeService(), testConfiguration);
		final PrintStream printStream = new PrintStream(
				cfgManager.getLogOutputFile());
		// From here on, anything the JVM prints to stdout or stderr goes to the configured log
		// file.
		System.setOut(printStream);
		System.setErr(printStream);
		final ThreadPoolExecutor basicExecutorService = ExecutorServiceFactory.createExecutorService(cfgManager);
		// Services get the wrapped executor, while the raw pool is kept so ControlServiceImpl can
		// resize it and shut it down.
		final ExecutorService execService = ExecutorServiceFactory
				.wrapExecutorService(basicExecutorService);
		final Log logger = LoggerFactory.createLogger(cfgManager, execService);
		final List<Process> children = new LinkedList<Process>();
		try {
			final ProcessLauncher processLauncher = new ProcessLauncher(
					execService);
			// Starting SUE
			final Configuration.Topology topology = cfgManager.getTopologyCopy();
			final int groupRank = topology.getSelfGroupRank();
			final int hostRank = topology.getSelfHostRank();
			// The SUE starts before any service, using this node's group and host ranks from the
			// topology.
			startSue(processLauncher, children, groupRank, hostRank, logger);
			// configuring and starting service
			final Configuration.DownloadServiceSettings downloadServiceSettings = cfgManager.getDownloadServiceSettingsCopy();
			// The download host falls back to the control centre address from the topology when
			// the settings give none.
			final DirectSshDownloadService download = new DirectSshDownloadService(
					downloadServiceSettings.hasHost() ? downloadServiceSettings
							.getHost() : topology.getCcAddress(),
					downloadServiceSettings.getPort(),
					downloadServiceSettings.getUser(), new File(
							downloadServiceSettings.getIdentity()));
			startService(logger, download, "download");
			
			final TimeService timeService = NTPTimeService.createTimeService(
					cfgManager, execService, logger);
			startService(logger, timeService, "time");
					
			// The output manager needs the running time service. The actors, transaction, query
			// and workload services below each take managers and services created before them, so
			// this order must be kept.
			final OutputManager outputManager = OutputManagerImpl
					.newInstance(cfgManager, timeService, execService, logger);

			final ActorsService actorsService = PipeBasedActorService.createActorsService(
					cfgManager, outputManager, logger, execService);
			startService(logger, actorsService, "actors");

			final PubSubService pubSubService = SienaPubSubService
					.createPubSubService(execService, cfgManager, logger);
			startService(logger, pubSubService, "pub-sub");

			final TransactionService transactionService = TransactionServiceImpl
					.newInstance(outputManager, pubSubService, execService,
							timeService, logger);
			startService(logger, transactionService, "transactions");

			final WriteableQueryManager queryManager = QueryManagerImpl
					.createQueryManager(pubSubService, outputManager,
							timeService, cfgManager, logger);

			final WorkloadService workloadService = WorkloadServiceImpl
					.createWorkloadService(actorsService, queryManager,
							transactionService, cfgManager, logger,
							execService, timeService);
			startService(logger, workloadService, "workload");

			// Callbacks launchers
			final Configuration.LaunchersThreadsSettings launchersThreadsSettings = cfgManager
					.getLaunchersThreadsSettingsCopy();
			// One launcher is started per actor type, each with its configured thread count, and
			// all are recorded so they are killed with the rest.
			children.add(startLauncher(Workload.ActorType.JAVA, logger,
					processLauncher,
					launchersThreadsSettings.getJavaLauncherThreads()));
			children.add(startLauncher(Workload.ActorType.CPP, logger,
					processLauncher,
					launchersThreadsSettings.getCppLauncherThreads()));
			children.add(startLauncher(Workload.ActorType.SHELL, logger,
					processLauncher,
					launchersThreadsSettings.getShellLauncherThreads()));
			children.add(startLauncher(Workload.ActorType.PYTHON, logger,
					processLauncher,
					launchersThreadsSettings.getPythonLauncherThreads()));
			final Configuration.ControlServiceSettings controlServiceSettings = cfgManager
					.getControlServiceSettingsCopy();
			final int registryPort = controlServiceSettings.getRmiRegistryPort();
			// The registry must be up before controlService.start binds into it.
			startRegistry(processLauncher, children, registryPort, logger);
			final ControlService controlService = new ControlServiceImpl(
					cfgManager, download, queryManager, workloadService,
					outputManager, children, basicExecutorService, logger, timeService);
			controlService.start();
			logger.info("Trying to connect to control centre");
			// The control centre is looked up on the configured registry host, using the same port
			// as the local registry.
			final ProbesControlCentre probesControlService = (ProbesControlCentre) Naming
					.lookup(NamingUtil.getObjectName(
							controlServiceSettings.getRmiRegistryHost(),
							registryPort, NamingUtil.CONTROL_CENTRE));
			// The node registers under its canonical host name and ranks. A refusal stops the
			// experiment, which ends the JVM.
			if (probesControlService.connect(InetAddress.getLocalHost()
					.getCanonicalHostName(), groupRank, hostRank)) {
				logger.info("Connection sucessfully established");
			} else {
				logger.error("Connection has been rejected");
				controlService.stopExperiment();
			}
		} catch (final Exception e) {
			// Any failure, including a service that will not start, is logged as fatal, and every
			// process recorded so far is destroyed.
			logger.fatal(e.getMessage(), e);
			for (final Process child : children) {
				child.destroy();
			}
		}
	}

	/**
	 * Starts the SUE and records it to the children list.
	 */
	private static void startSue(final ProcessLauncher processLauncher,
			final List<Process> children, final int groupRank, final int hostRank,
			final Log logger) throws IOException, InterruptedException {
		// For group rank 2 and host rank 5 this runs "sh run.sh 2 5" in ../../SUE.
		processLauncher.exec(RUN_LAUNCHER_FILE + groupRank + " " + hostRank,
				new File("../../SUE"), false, "SUE");
		// getLastExecuted gives the Process just started by exec, which is what lets it be
		// recorded and killed later.
		final Process process = processLauncher.getLastExecuted();
		logger.info(MessageFormat.format("SUE {0} started", process));
		children.add(process);
	}

	private static void startRegistry(final ProcessLauncher processLauncher,
			final List<Process> children, final int registryPort,
			final Log logger) throws IOException, InterruptedException {
		// A NotBoundException means a registry answered, so none is needed
		boolean needRegistry = true;
		try {
			Naming.lookup(NamingUtil.getObjectName("localhost",
					registryPort, "No_such_object"));
		} catch (final NotBoundException e) {
			needRegistry = false;
		} catch (final Exception e) {
			// Any other failure, such as a refused connection, is taken to mean that no registry
			// is listening on the port.
			needRegistry = true;
		}
		if (needRegistry) {
			processLauncher.exec("rmiregistry " + registryPort,
					new File("."), false, "RMI registry");
			final Process process = processLauncher.getLastExecuted();
			logger.info(MessageFormat.format("Rmi registry {0} started", process));
			children.add(process);
			// Blocks until the new registry answers on the port, with 10000 as the limit passed to
			// RmiRegistryBlocker, so the later bind does not race its start-up.
			new RmiRegistryBlocker("localhost", registryPort)
					.blockUntil(10000L);
		} else {
			logger.info("Rmi registry is already running");
		}
	}

	private static Process startLauncher(final Workload.ActorType type,
			final Log logger, final ProcessLauncher processLauncher,
			final int threads) throws IOException, InterruptedException {
		// For JAVA with 4 threads this runs "sh run.sh 4" in ../JAVA_launcher. The caller records
		// the returned process.
		processLauncher.exec(RUN_LAUNCHER_FILE + threads, new File(
				MessageFormat.format(RUN_LAUNCHER_DIR, type)), false,
				MessageFormat.format("{0} launcher", type));
		final Process process = processLauncher.getLastExecuted();
		logger.info(MessageFormat.format("{0} launcher {1} started", type,
				process));
		return process;
	}

	private static void startService(final Log logger,
			final Service service, final String name) {
		// A service that reports false stops the whole start-up: the exception reaches main's
		// catch, which destroys the recorded processes.
		if (!service.start()) {
			throw new IllegalStateException(MessageFormat.format(
					"Could not start {0} service", name));
		}
		logger.info(MessageFormat.format("{0} service started", name));
	}

	private static Configuration.TestConfiguration getConfiguration(final String file)
			throws FileNotFoundException, TextFormat.ParseException, IOException {
		final Configuration.TestConfiguration.Builder testConfiguration = Configuration.TestConfiguration.newBuilder();
		final InputStream configurationInput = new FileInputStream(file);
		try {
			final ByteArrayOutputStream configurationOutput = new ByteArrayOutputStream();
			// The Pipe connects the file to an in-memory buffer. Its bytes, decoded with the
			// platform default charset, are parsed as protobuf text format.
			final Pipe pipeCfg = new Pipe();
			pipeCfg.setSource(configurationInput);
			pipeCfg.setSink(configurationOutput);
			TextFormat.merge(new String(configurationOutput.toByteArray()),
					testConfiguration);
		} finally {
			// The file is closed even when parsing fails.
			configurationInput.close();
		}
		return testConfiguration.build();
	}

}
