/*
 * Wraps one HierarchicalDispatcher as this process's Siena node. run configures it from the
 * pub/sub settings, picks a packet receiver for the configured protocol on the local port, points
 * it at the master server and starts it. The receive loop then pumps it through
 * processNextRequest. Publishing goes through the executor so callers don't wait on the network.
 * Only filter subscribe and plain unsubscribe are supported; the other Siena operations throw
 * UnsupportedOperationException.
 */
package uk.ac.belveno.vazels.pubsub;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.logging.Log;

import siena.Filter;
import siena.HierarchicalDispatcher;
import siena.Logging;
import siena.Notifiable;
import siena.Notification;
import siena.Pattern;
import siena.SienaException;
import siena.comm.KAPacketReceiver;
import siena.comm.PacketReceiver;
import siena.comm.TCPPacketReceiver;
import siena.comm.UDPPacketReceiver;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.proto.Configuration.PubSubServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.PubSubServiceSettings.Protocol;
import uk.ac.belveno.vazels.proc.StreamRedirecter;

class SienaServerImpl implements SienaServer {
	private final ConfigurationManager cfgManager;
	private final Log logger;
	private final HierarchicalDispatcher dispatcher =
			new HierarchicalDispatcher();
	/**
	 * Pool for asynchronous publishes and for the error-stream redirecter; when it is full,
	 * publishes are dropped with a warning.
	 */
	private final ExecutorService executorService;

	public SienaServerImpl(ConfigurationManager cfgManager,
			Log logger,
			ExecutorService executorService) {
		this.cfgManager = cfgManager;
		this.logger = logger;
		this.executorService = executorService;
	}

	public void run() {
		try {
			// Runs first, so that Siena's error output, including any from the setup below, goes
			// through a pipe to a StreamRedirecter labelled Siena.
			redirectSienaErrorStream();
			PubSubServiceSettings pubSubServiceSettings =
					cfgManager.getPubSubSettingsCopy();
			dispatcher.MaxFailedConnectionsDuration =
					pubSubServiceSettings.
					getMaxFailedFailedConnectionsDuration();
			dispatcher.MaxFailedConnectionsNumber =
					pubSubServiceSettings.
					getMaxFailedConnectionsNumber();
			dispatcher.DefaultThreadCount =
					pubSubServiceSettings.getReceiveThreads();
			int masterPort = pubSubServiceSettings.getMasterPort();
			int port = pubSubServiceSettings.getLocalPort();
			PacketReceiver receiver = null;
			Protocol protocol = pubSubServiceSettings.getProtocol();
			// Only TCP, UDP and KA are handled. Any other protocol throws from unsupported, the
			// catch below logs it as fatal, and run returns.
			switch(protocol) {
			case TCP:
				receiver = new TCPPacketReceiver(port);
				break;
			case UDP:
				receiver = new UDPPacketReceiver(port);
				break;
			case KA:
				receiver = new KAPacketReceiver(port);
				break;
			default:
				unsupported();
				break;
			}
			// Without a master host in the settings, the topology's cc address is used.
			String masterHostname = pubSubServiceSettings.hasMasterHost() ?
					pubSubServiceSettings.getMasterHost() :
					cfgManager.getTopologyCopy().getCcAddress();
			// For TCP, host h and master port 7000, the url is tcp:h:7000. The port is appended
			// outside MessageFormat, which would format the number with locale digit grouping.
			String url = MessageFormat.format(
					"{0}:{1}:",
					protocol.toString().toLowerCase(),
					masterHostname) + masterPort;
			dispatcher.setMaster(url);
			dispatcher.setReceiver(receiver, 0);
			dispatcher.run();
		} catch (Exception e) {
			// A failure in setup or in the dispatcher is logged as fatal and not rethrown, so the
			// task just ends.
			logger.fatal(e);
		}
	}

	private void redirectSienaErrorStream() throws IOException {
		PipedOutputStream pipedOutputStream = new PipedOutputStream();
		Logging.setErrorStream(new PrintStream(pipedOutputStream));
		executorService.execute(new StreamRedirecter(
				new PipedInputStream(pipedOutputStream),
				"Siena"));
	}

	public void processNextRequest() throws SienaException {
		// SienaMessageReceiver calls this repeatedly to handle one incoming request per call.
		dispatcher.processOneRequest();
	}

	public void advertise(Filter filter, String identity) throws SienaException {
		unsupported();
	}

	/**
	 * Returns as soon as the task is handed off. If the pool is full, the notification is dropped
	 * with only a warning and the caller sees no error.
	 */
	public void publish(Notification notification) throws SienaException {
		try {
			executorService.execute(new AsynchPublisher(notification));
		} catch(RejectedExecutionException e) {
			logger.warn("Siena publish threads exhausted");
		}
	}

	public void resume(Notifiable notifiable) throws SienaException {
		unsupported();
	}

	public void shutdown() throws SienaException {
		unsupported();
	}

	public void subscribe(
			Filter filter,
			Notifiable notifiable) throws SienaException {
		// Subscriptions go straight to the dispatcher; the Notifiable passed in is what moves
		// delivery onto another thread.
		dispatcher.subscribe(filter, notifiable);
	}

	public void subscribe(Pattern pattern, Notifiable notifiable) throws SienaException {
		unsupported();
	}

	public void suspend(Notifiable notifiable) throws SienaException {
		unsupported();
	}

	public void unadvertise(String identity) throws SienaException {
		unsupported();
	}

	private void unsupported() {
		throw new UnsupportedOperationException();
	}
	
	public void unadvertise(Filter filter, String identity) throws SienaException {
		unsupported();		
	}

	public void unsubscribe(Notifiable notifiable) throws SienaException {
		// Each service subscription owns its own Notifiable, so removing it by Notifiable affects
		// only that subscription.
		dispatcher.unsubscribe(notifiable);
	}

	public void unsubscribe(Filter filter, Notifiable notifiable) throws SienaException {
		unsupported();
	}

	public void unsubscribe(Pattern pattern, Notifiable notifiable) throws SienaException {
		unsupported();
	}

	/**
	 * Publishes on a pool thread, so dispatcher errors are logged there, after the caller has
	 * returned.
	 */
	private class AsynchPublisher implements Runnable {
		private final Notification notification;

		public AsynchPublisher(Notification notification) {
			this.notification = notification;
		}
		
		public void run() {
			try {
				dispatcher.publish(notification);
			} catch(Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
