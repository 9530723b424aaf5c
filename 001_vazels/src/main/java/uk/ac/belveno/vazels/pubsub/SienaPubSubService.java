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

import java.util.HashMap;
import java.util.Map;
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

/**
 * Publish/subscribe over a Siena dispatcher; subscriber callbacks run on the given executor.
 */
public class SienaPubSubService implements PubSubService {
	private final ExecutorService executorService;
	private final SienaServer sienaServer;
	private final Runnable sienaMessageReceiver;
	private final SenderProvider senderProvider;
	/**
	 * Plain HashMap with no locking, so subscribe and unsubscribe calls must not run concurrently.
	 */
	private final Map<String, Notifiable> notifiables =
			new HashMap<String, Notifiable>();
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

	private void publish(Notification notification,
			MessageType messageType) {
		// Sender ranks and the message type are added to every notification, and subscription
		// filters rely on the type.
		senderProvider.parametrize(notification);
		notification.putAttribute(MESSAGE_TYPE_KEY, messageType.toString());
		try {
			sienaServer.publish(notification);
		} catch (SienaException e) {
			// Siena's checked exception is wrapped so the public API throws nothing checked.
			throw new RuntimeException(e);
		}
	}

	private void subscribe(MessageType type,
			String attribute,
			String value,
			AsynchNotificationRunner runner) {
		// All subscriptions share one executor, so callbacks for different subscriptions can run
		// in parallel.
		Notifiable notifiable = notifiableFactory.createNotifiable(
				runner,
				executorService);
		try {
			sienaServer.subscribe(
					getFilter(type, attribute, value),
					notifiable);
		} catch (SienaException e) {
			throw new RuntimeException(e);
		}
		// Subscribing again with the same type and value replaces the map entry, but the earlier
		// Notifiable stays subscribed in Siena and can no longer be unsubscribed here.
		notifiables.put(getNotifiableKey(type, value), notifiable);
	}

	private void unsubscribe(MessageType type,
			String value) {
		// The subscriber argument is not used, so this drops whichever subscription holds the key;
		// an unknown key does nothing.
		Notifiable notifiable = notifiables.remove(
				getNotifiableKey(type, value));
		if(notifiable != null) {
			try {
				sienaServer.unsubscribe(notifiable);
			} catch (SienaException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Subscribers to the end of a transaction filter on its id.
	 */
	public void publishEndDistributedTransaction(
			String transId,
			boolean success) {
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
		notification.putAttribute(VALUE_KEY, value.toByteArray());
		notification.putAttribute(TIMESTAMP_KEY, timeStamp);
		publish(notification, MessageType.QUERY);
	}

	public void publishStartDistributedTransaction(
			String transactionName,
            String transId) {
		Notification notification = new Notification();
		notification.putAttribute(TRANS_NAME_KEY, transactionName);
		notification.putAttribute(TRANS_ID_KEY, transId);
		publish(notification, MessageType.TRANS_START);
	}

	public void subscribeForEndDistributedTransaction(
			String transId,
			DistributedTransactionSubscriber subscriber) {
		subscribe(
				MessageType.TRANS_END,
				TRANS_ID_KEY,
				transId,
				runnerFactory.createRunnerForEndTransaction(
						transId,
						subscriber));
	}

	public void subscribeForQuery(String queryName,
			QuerySubscriber subscriber) {
		subscribe(
				MessageType.QUERY,
				QUERY_NAME_KEY,
				queryName,
				runnerFactory.createRunnerForQuery(
						queryName,
						subscriber));
	}

	/**
	 * Start subscriptions filter on the transaction name; the id arrives in the notification.
	 */
	public void subscribeForStartDistributedTransaction(String transactionName,
			DistributedTransactionSubscriber subscriber) {
		subscribe(
				MessageType.TRANS_START,
				TRANS_NAME_KEY,
				transactionName,
				runnerFactory.createRunnerForStartTransaction(
						transactionName,
						subscriber));
	}

	public void unsubscribeForEndDistributedTransaction(
			String transId,
			DistributedTransactionSubscriber subscriber) {
		unsubscribe(MessageType.TRANS_END, transId);
	}

	public void unsubscribeForQuery(
			String queryName,
			QuerySubscriber subscriber) {
		unsubscribe(MessageType.QUERY, queryName);
	}

	public void unsubscribeForStartDistributedTransaction(
			String transactionName,
			DistributedTransactionSubscriber subscriber) {
		unsubscribe(MessageType.TRANS_START, transactionName);
	}

	/**
	 * The server must be running before the receiver starts; the blocker waits, with 12000
	 * presumably in milliseconds, and start() returns true whatever the outcome.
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
		// Publishing gets its own fixed pool with a SynchronousQueue, so nothing is queued; when
		// every thread is busy a publish is rejected and only logged.
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
				pubSubSettings.getPublishThreads(),
				pubSubSettings.getPublishThreads(),
				Long.MAX_VALUE,
				TimeUnit.MILLISECONDS,
				new SynchronousQueue<Runnable>());
		// The server publishes through the bounded pool, while callbacks, the server loop and the
		// receiver run on the caller's executor.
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
