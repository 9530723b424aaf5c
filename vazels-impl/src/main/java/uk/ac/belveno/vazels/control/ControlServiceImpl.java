/*
 * Serves remote control requests for one node over RMI and turns each call into work on the
 * configuration manager, download service, query manager, workload service, output manager, time
 * service and thread pool it is given. Remote inputs such as workload definitions and resources
 * are first fetched by the download service into the configured download directory and then read
 * back from there. The process list and pool are shared with the code that built this object, so
 * noop prunes exited processes from the same list that stopExperiment later kills. Remote clients
 * can reach the object only after start has exported and bound it.
 */
package uk.ac.belveno.vazels.control;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.api.DownloadService;
import uk.ac.belveno.vazels.api.NamingUtil;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.QueryManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.WorkloadService;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.proc.ProcessLauncher;

public class ControlServiceImpl implements ControlService {

	private static final String FAILED_TO_UPLOAD_MSG = "Failed to upload";

	private final WriteableCfgManager configurationManager;

	private final DownloadService downloadService;

	private final QueryManager queryManager;

	private final WorkloadService workloadService;

	private final OutputManager outputManager;

	/**
	 * Processes started for this node. noop prunes this same list object and stopExperiment walks
	 * it, so it must not be replaced by a copy.
	 */
	private final List<Process> children;

	/**
	 * The unwrapped pool, kept so its sizes can be changed at run time and so noop can report
	 * whether it has been shut down.
	 */
	private final ThreadPoolExecutor executorService;

	private final Log logger;

	private final TimeService timeService;

	public ControlServiceImpl(final WriteableCfgManager cfgManager,
			final DownloadService download, final QueryManager queryManager,
			final WorkloadService workloadService,
			final OutputManager outputManager, final List<Process> children,
			final ThreadPoolExecutor executorService, final Log logger,
			final TimeService timeService) {
		super();
		this.configurationManager = cfgManager;
		this.downloadService = download;
		this.queryManager = queryManager;
		this.workloadService = workloadService;
		this.outputManager = outputManager;
		this.children = children;
		this.executorService = executorService;
		this.logger = logger;
		this.timeService = timeService;
	}

	public boolean noop() throws RemoteException {
		// Exited processes are gathered here and removed after the loop, because removing them
		// inside the for-each would fail with ConcurrentModificationException.
		final List<Process> toBeRemoved = new LinkedList<Process>();
		for (final Process aChild : children) {
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so reaching the next line means it has exited.
				aChild.exitValue();
				logger.warn(MessageFormat.format("Process {0} has terminated",
						aChild));
				toBeRemoved.add(aChild);
			} catch (IllegalThreadStateException e) {
				/**
				 * If the exit value is not available, we should get this
				 * exception.
				 */
			}
		}
		children.removeAll(toBeRemoved);
		// Acts as a liveness probe: it reports true until stopExperiment has shut the pool down.
		return !executorService.isShutdown();
	}

	@Override
	public boolean start() throws RemoteException {
		try {
			final String rmiUrl = getRmiUrl(configurationManager
					.getControlServiceSettingsCopy());
			logger.info(MessageFormat.format("Binding at {0}", rmiUrl));
			// Port 0 lets RMI pick any free port for the exported object, and rebind replaces an
			// existing binding under the same name instead of failing.
			Naming.rebind(rmiUrl, UnicastRemoteObject.exportObject(this, 0));
			return true;
		} catch (final Exception e) {
			// Any failure, including a missing registry or an unknown local host, reaches the
			// caller as a RemoteException.
			throw new RemoteException("Binding failed", e);
		}
	}

	private String getRmiUrl(
			final Configuration.ControlServiceSettings controlServiceSettings)
			throws UnknownHostException {
		// The name combines this host's canonical name with the configured registry port, which is
		// the same port VazelStart checks or starts a registry on.
		return NamingUtil.getObjectName(
				InetAddress.getLocalHost().getCanonicalHostName(),
				controlServiceSettings.getRmiRegistryPort(),
				NamingUtil.CONTROL_SERVICE);
	}

	public List<String> addWorkloadDefinition(final String url)
			throws RemoteException {
		final List<String> status = new LinkedList<String>();
		final Workload.WorkloadDefinition workloadDefinition = getWorkload(url);
		// addWorkload fills status with its messages. On success they are returned to the caller;
		// on failure they go into the exception text.
		if (workloadService.addWorkload(status, workloadDefinition)) {
			logger.info(MessageFormat.format(
					"workload definition {0} successfully added",
					workloadDefinition));
		} else {
			final String msg = MessageFormat
					.format("Could not add workload definition {0} because of the following reasons:\n{1}",
							workloadDefinition, status);
			logger.warn(msg);
			throw new RemoteException(msg);
		}
		return status;
	}

	private Workload.WorkloadDefinition getWorkload(final String url)
			throws RemoteException {
		InputStream stream;
		try {
			stream = download(url);
			try {
				final Workload.WorkloadDefinition.Builder builder = Workload.WorkloadDefinition
						.newBuilder();
				// The downloaded file is parsed as protobuf text format, not binary, and the
				// stream is closed in finally even when parsing fails.
				TextFormat.merge(new InputStreamReader(stream), builder);
				return builder.build();
			} finally {
				stream.close();
			}
		} catch (final Exception e) {
			// Download, parse and close errors are all wrapped, so the caller sees only a
			// RemoteException that names the URL.
			throw new RemoteException(MessageFormat.format(
					"Could not process workload definition {0}", url), e);
		}
	}

	public Set<String> getAllTrackedQueries() throws RemoteException {
		// a copy, since the live view of the query names cannot be serialized
		return new HashSet<String>(queryManager.getAllTrackedQueries());
	}

	public byte[] getQueryAnswer(final String queryName) throws RemoteException {
		// Returns the serialized protobuf bytes of the named query's current value, so the remote
		// client receives plain bytes.
		return queryManager.getValue(queryName).toByteArray();
	}

	public boolean saveResource(final String name, final String url)
			throws RemoteException {
		final Pipe pipe = new Pipe();
		InputStream input;
		try {
			input = download(url);
			try {
				// The downloaded stream becomes the pipe's source, and the configuration manager
				// stores the resource under name from that pipe before the input is closed.
				pipe.setSource(input);
				configurationManager.saveResource(name, pipe);
			} finally {
				input.close();
			}
			return true;
		} catch (final Exception e) {
			throw new RemoteException("Could not save resource", e);
		}
	}

	private InputStream download(final String url) throws IOException,
			FileNotFoundException {
		// The directory is read from a fresh settings copy on each call, so a changed download
		// directory takes effect at once.
		final File downloadDirectory = new File(configurationManager
				.getDownloadServiceSettingsCopy().getDownloadDir());
		if (!downloadService.download(url, downloadDirectory)) {
			throw new RemoteException(MessageFormat.format(
					"Could not download {0} to {1}", url, downloadDirectory));
		}
		// The local file is named by the last path element of url. A url ending in /data/w.txt is
		// read back from downloadDir/w.txt, so two URLs with the same last element share one file.
		return new FileInputStream(new File(downloadDirectory, new File(url)
				.getName()));
	}

	public boolean setProperty(final String key, final String value)
			throws RemoteException {
		configurationManager.setProperty(key, value);
		return true;
	}

	@Override
	public boolean stopExperiment() throws RemoteException {
		logger.info("Stop command received");
		final ProcessLauncher launcher = new ProcessLauncher(null);
		logger.info("Stop SUE");
		try {
			// The SUE is stopped by its own stop.sh in ../../SUE, relative to the working
			// directory, before any recorded process is killed.
			launcher.exec("sh stop.sh", new File("../../SUE"), true, "Stop SUE");
		} catch (final Exception e) {
			throw new RemoteException("Could not stop SUE", e);
		}
		try {
			// Each recorded process, including the launchers and any registry started by
			// VazelStart, goes through the kill script. The first failure aborts the loop, so exit
			// is not reached.
			for (final Process pro : children) {
				killProcessAndItsChildren(pro);
			}
		} catch (final Exception e) {
			throw new RemoteException("Could not kill process", e);
		}
		logger.info("Shutting down executor service");
		// Running pool tasks are interrupted, and then the whole JVM exits with status 0.
		executorService.shutdownNow();
		System.exit(0);
		return true;
	}

	private void killProcessAndItsChildren(final Process pro)
			throws InterruptedException, IOException {
		final long pid = pro.pid();
		logger.info("Killing process with pid " + pid);
		// kill_launcher.sh in the current directory is given the pid, and the Process itself is
		// destroyed afterwards.
		new ProcessLauncher(null).exec("/bin/bash kill_launcher.sh " + pid,
				new File("."), true, "Kill child");
		pro.destroy();
	}

	public boolean uploadLog(final String uploadAddress)
			throws RemoteException {
		return upload(configurationManager.getLogOutputFile(), uploadAddress);
	}

	public boolean uploadOutput(final String uploadAddress)
			throws RemoteException {
		// Buffered output is flushed first so that the files listed below hold everything written
		// so far.
		outputManager.flush();
		boolean success = true;
		final File[] filesInOutputDirectory = new File(configurationManager
				.getOutputManagerSettingsCopy().getOutputBaseDirectory())
				.listFiles();
		// listFiles returns null when the output directory does not exist or is not a directory.
		if (filesInOutputDirectory == null) {
			return false;
		}
		for (final File aFileInOutputDirectory : filesInOutputDirectory) {
			// Every file is sent to the same address. upload throws on a failed file, which ends
			// the loop at that file.
			if (!upload(aFileInOutputDirectory, uploadAddress)) {
				success = false;
			}
		}
		return success;
	}

	private boolean upload(final File file, final String uploadAddress)
			throws RemoteException {
		try {
			// A false return and an IOException both surface as a RemoteException with the same
			// message.
			if (!downloadService.upload(file, uploadAddress)) {
				throw new RemoteException(FAILED_TO_UPLOAD_MSG);
			}
			return true;
		} catch (final IOException e) {
			throw new RemoteException(FAILED_TO_UPLOAD_MSG, e);
		}
	}

	public boolean updateTopology(final byte[] data) throws RemoteException {
		final Configuration.TestConfiguration testConfiguration = configurationManager
				.getConfigurationCopy();
		try {
			final Configuration.Topology topology = testConfiguration.getTopology();
			// The topology is replaced by the one parsed from data, except that this node's group
			// rank, host rank and control centre address are kept from the current configuration.
			// All other settings are copied unchanged.
			configurationManager
					.updateConfiguration(Configuration.TestConfiguration
							.newBuilder(testConfiguration)
							.setTopology(
									Configuration.Topology.newBuilder(
											Configuration.Topology.parseFrom(data))
											.setSelfGroupRank(
													topology.getSelfGroupRank())
											.setSelfHostRank(
													topology.getSelfHostRank())
											.setCcAddress(
													topology.getCcAddress()))
							.build());
			return true;
		} catch (final InvalidProtocolBufferException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public boolean startExperiment(final long startTimestamp)
			throws RemoteException {
		// startTimestamp is handed to the time service unchanged.
		timeService.startExecution(startTimestamp);
		return true;
	}

	public boolean configureExecutorSettings(final int corePoolSize,
			final int maximumPoolSize, final long keepAliveTime) {
		// The core size may never exceed the maximum, so a larger core needs the new maximum first.
		if (corePoolSize > executorService.getMaximumPoolSize()) {
			executorService.setMaximumPoolSize(maximumPoolSize);
		}
		// Example: with a maximum of 4, moving to core 8 and max 8 raises the maximum to 8 first
		// and then sets core 8. Moving to core 2 and max 2 sets the core first, so the maximum
		// never drops below it. Callers must not pass a corePoolSize above maximumPoolSize.
		// keepAliveTime is taken in milliseconds.
		executorService.setCorePoolSize(corePoolSize);
		executorService.setMaximumPoolSize(maximumPoolSize);
		executorService.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
		return true;
	}

}
