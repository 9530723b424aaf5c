/*
 * Implements PubSubService on top of an in-process Siena dispatcher. To publish, it builds a
 * notification with attributes for the message kind, stamps it with the local ranks and a message
 * type, and hands it to the server, which sends it on a pool thread. To subscribe, it registers a
 * filter on the message type plus one attribute, paired with a Notifiable that runs the
 * subscriber's callback on the shared executor, and records the pair so unsubscribe can find it.
 * Messages flow only after start, which launches the server, waits for it to answer, then starts
 * the receive loop.
 */
package uk.ac.belveno.vazels.pubsub;

import static uk.ac.belveno.vazels.pubsub.Keys.MESSAGE_TYPE_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.QUERY_NAME_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TIMESTAMP_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TRANS_END_SUCCESS_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TRANS_ID_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.TRANS_NAME_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.VALUE_KEY;
import static uk.ac.belveno.vazels.pubsub.Keys.getFilter;
import static uk.ac.belveno.vazels.pubsub.Keys.getNotifiableKey;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

import siena.Notifiable;
import siena.Notification;
import siena.SienaException;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration.PubSubServiceSettings;
import uk.ac.belveno.vazels.pubsub.Keys.MessageType;

public class SienaPubSubService implements PubSubService {
	/**
	 * Shared executor that runs the server, the receive loop and every subscriber callback.
	 */
	private final ExecutorService executorService;
	private final SienaServer sienaServer;
	/**
	 * Pulls requests from the server; start launches it only after the blocker returns.
	 */
	private final Runnable sienaMessageReceiver;
	private final SenderProvider senderProvider;
	/**
	 * Keyed by the notifiable key and the subscriber; concurrent, since transactions subscribe
	 * and unsubscribe from many threads.
	 */
	private final Map<List<Object>, Notifiable> notifiables =
			new ConcurrentHashMap<List<Object>, Notifiable>();
	private final AsynchNotificationRunnerFactory runnerFactory;
	private final AsynchNotifiableFactory notifiableFactory;
	private final SienaBlockerFactory blockerFactory;

	SienaPubSubService(
			ExecutorService executorService,
			SienaServer sienaServer,
			Runnable sienaMessageReceiver,
			SenderProvider senderProvider,
			AsynchNotificationRunnerFactory runnerFactory,
			AsynchNotifiableFactory notifiableFactory,
			SienaBlockerFactory blockerFactory) {
		this.executorService = executorService;
		this.sienaServer = sienaServer;
		this.sienaMessageReceiver = sienaMessageReceiver;
		this.senderProvider = senderProvider;
		this.runnerFactory = runnerFactory;
		this.notifiableFactory = notifiableFactory;
		this.blockerFactory = blockerFactory;
	}

	/**
	 * Every published notification gets the sender's ranks and its message type before it leaves.
	 * Every subscription filter requires a matching message type.
	 */
	private void publish(Notification notification,
			MessageType messageType) {
		senderProvider.parametrize(notification);
		notification.putAttribute(MESSAGE_TYPE_KEY, messageType.toString());
		try {
			sienaServer.publish(notification);
		} catch (SienaException e) {
			// Siena's checked exception is wrapped, so the public methods throw only unchecked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new Notifiable is made on each call, so the filter and its callback are registered
	 * together and unsubscribe removes exactly this one.
	 */
	private void subscribe(MessageType type,
			String attribute,
			String value,
			AsynchNotificationRunner runner,
			Object subscriber) {
		Notifiable notifiable = notifiableFactory.createNotifiable(
				runner,
				executorService);
		try {
			// For a query named load, the filter requires MESSAGE_TYPE equal to QUERY and
			// QUERY_NAME equal to load.
			sienaServer.subscribe(
					getFilter(type, attribute, value),
					notifiable);
		} catch (SienaException e) {
			throw new RuntimeException(e);
		}
		// Subscribing again with the same type, value and subscriber replaces the map entry, but the
		// earlier Notifiable stays subscribed in Siena and can no longer be unsubscribed here.
		notifiables.put(Arrays.<Object>asList(getNotifiableKey(type, value), subscriber), notifiable);
	}

	private void unsubscribe(MessageType type,
			String value,
			Object subscriber) {
		// Drops only this subscriber's subscription; an unknown key does nothing.
		Notifiable notifiable = notifiables.remove(
				Arrays.<Object>asList(getNotifiableKey(type, value), subscriber));
		if(notifiable != null) {
			try {
				sienaServer.unsubscribe(notifiable);
			} catch (SienaException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void publishEndDistributedTransaction(
			String transId,
			boolean success) {
		// End subscribers filter on the transaction id; their runner reads the success flag back
		// as a boolean.
		Notification notification = new Notification();
		notification.putAttribute(TRANS_END_SUCCESS_KEY, success);
		notification.putAttribute(TRANS_ID_KEY, transId);
		publish(notification, MessageType.TRANS_END);
	}

	public void publishQuery(
			String queryName,
			Actor.Value value,
			long timeStamp) {
		Notification notification = new Notification();
		notification.putAttribute(QUERY_NAME_KEY, queryName);
		// The value is sent as its protobuf bytes, and the query runner parses them back.
		notification.putAttribute(VALUE_KEY, value.toByteArray());
		notification.putAttribute(TIMESTAMP_KEY, timeStamp);
		publish(notification, MessageType.QUERY);
	}

	public void publishStartDistributedTransaction(
			String transactionName,
            String transId) {
		Notification notification = new Notification();
		// Start subscribers filter on the name and get the id from the TRANS_ID attribute.
		notification.putAttribute(TRANS_NAME_KEY, transactionName);
		notification.putAttribute(TRANS_ID_KEY, transId);
		publish(notification, MessageType.TRANS_START);
	}

	/**
	 * Filters on TRANS_ID, so only the end of this one transaction is delivered.
	 */
	public void subscribeForEndDistributedTransaction(
			String transId,
			DistributedTransactionSubscriber subscriber) {
		subscribe(
				MessageType.TRANS_END,
				TRANS_ID_KEY,
				transId,
				runnerFactory.createRunnerForEndTransaction(
						transId,
						subscriber),
				subscriber);
	}

	/**
	 * Filters on QUERY_NAME, so only results published under this query name are delivered.
	 */
	public void subscribeForQuery(String queryName,
			QuerySubscriber subscriber) {
		subscribe(
				MessageType.QUERY,
				QUERY_NAME_KEY,
				queryName,
				runnerFactory.createRunnerForQuery(
						queryName,
						subscriber),
				subscriber);
	}

	/**
	 * Filters on TRANS_NAME, so every start of a transaction with this name is delivered, each
	 * with its own id.
	 */
	public void subscribeForStartDistributedTransaction(String transactionName,
			DistributedTransactionSubscriber subscriber) {
		subscribe(
				MessageType.TRANS_START,
				TRANS_NAME_KEY,
				transactionName,
				runnerFactory.createRunnerForStartTransaction(
						transactionName,
						subscriber),
				subscriber);
	}

	/**
	 * The map key is rebuilt from the type, value and subscriber, so all three must equal the ones
	 * used to subscribe, or nothing is removed.
	 */
	public void unsubscribeForEndDistributedTransaction(
			String transId,
			DistributedTransactionSubscriber subscriber) {
		unsubscribe(MessageType.TRANS_END, transId, subscriber);
	}

	public void unsubscribeForQuery(
			String queryName,
			QuerySubscriber subscriber) {
		unsubscribe(MessageType.QUERY, queryName, subscriber);
	}

	public void unsubscribeForStartDistributedTransaction(
			String transactionName,
			DistributedTransactionSubscriber subscriber) {
		unsubscribe(MessageType.TRANS_START, transactionName, subscriber);
	}

	/**
	 * The server runs on the executor first, then the blocker waits up to 12000 for it before the
	 * receive loop starts. start always returns true and does not report how the wait ended.
	 */
	public boolean start() {
		executorService.execute(sienaServer);
		blockerFactory.createBlocker().blockUntil(12000);
		executorService.execute(sienaMessageReceiver);
		return true;
	}

	public static PubSubService createPubSubService(
			ExecutorService executorService,
			ConfigurationManager cfgManager,
			Log logger) {
		PubSubServiceSettings pubSubSettings =
				cfgManager.getPubSubSettingsCopy();
		// Core and maximum size both equal the configured publish thread count, and a
		// SynchronousQueue holds nothing, so when every thread is busy a new publish is rejected,
		// not queued. With 4 threads, a fifth concurrent publish is dropped with a warning. The
		// server also starts its error-stream redirecter on this pool, which takes one thread
		// while it runs.
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
				pubSubSettings.getPublishThreads(),
				pubSubSettings.getPublishThreads(),
				Long.MAX_VALUE,
				TimeUnit.MILLISECONDS,
				new SynchronousQueue<Runnable>());
		SienaServerImpl sienaServer = new SienaServerImpl(
				cfgManager,
				logger,
				threadPoolExecutor);
		SienaMessageReceiver sienaMessageReceiver = new SienaMessageReceiver(
				sienaServer,
				logger);
		SenderProviderImpl senderProvider = new SenderProviderImpl(cfgManager);
		AsynchNotificationRunnerFactoryImpl notificationRunnerFactory =
				new AsynchNotificationRunnerFactoryImpl(senderProvider, logger);
		AsynchNotifiableFactoryImpl notifiableFactory =
				new AsynchNotifiableFactoryImpl();
		SienaBlockerFactoryImpl blockerFactory =
				new SienaBlockerFactoryImpl(pubSubSettings.getLocalPort());
		// The caller's executor, not the publish pool, runs the server, the receive loop and the
		// callbacks.
		return new SienaPubSubService(
				executorService,
				sienaServer,
				sienaMessageReceiver,
				senderProvider,
				notificationRunnerFactory,
				notifiableFactory,
				blockerFactory);
	}
}
