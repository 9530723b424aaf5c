// Stand-in for the Siena publish/subscribe library. A dispatcher delivers each publication to its
// own subscribers whose filter matches, passes it up to its master and down to each child that
// subscribed for it, never back to the one it came from. Its subscriptions reach the master
// together with the address of its receiver.
package siena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import siena.comm.PacketReceiver;

public class HierarchicalDispatcher implements Siena {
	/** A child is dropped once sends to it have failed this long and this many times in a row. */
	public long MaxFailedConnectionsDuration = 5000;
	public int MaxFailedConnectionsNumber = 3;
	/** Receiving threads started by setReceiver when it is given none. */
	public int DefaultThreadCount = 5;

	private volatile String master;
	/** The address of this dispatcher's receiver, once it has one. */
	private volatile String self;
	private final BlockingQueue<Packet> requests = new LinkedBlockingQueue<Packet>();
	private final List<Object[]> subscriptions = new CopyOnWriteArrayList<Object[]>();
	private final Map<String, List<Filter>> children = new HashMap<String, List<Filter>>();
	private final Map<String, long[]> failures = new HashMap<String, long[]>();

	public void setMaster(String url) {
		master = url;
	}

	public void setReceiver(PacketReceiver packetReceiver, int threads) throws IOException {
		self = packetReceiver.address();
		for (int i = 0; i < (threads > 0 ? threads : DefaultThreadCount); i++) {
			Thread thread = new Thread(() -> {
				while (true) {
					try {
						requests.put(decode(packetReceiver.receive()));
					} catch (Exception e) {
						Logging.error("siena: bad packet at " + self + ": " + e);
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Handles the requests that reach the receiver, for as long as the process runs. */
	public void run() {
		while (self != null) {
			try {
				processOneRequest();
			} catch (SienaException e) {
				Logging.error(e.getMessage());
			}
		}
	}

	public void processOneRequest() throws SienaException {
		if (self == null) {
			throw new SienaException("siena: no receiver");
		}
		Packet packet;
		try {
			packet = requests.take();
		} catch (InterruptedException e) {
			throw new SienaException("siena: interrupted", e);
		}
		if (packet.notification != null) {
			deliver(packet.notification, packet.from, packet.fromMaster);
			return;
		}
		synchronized (children) {
			List<Filter> filters = children.computeIfAbsent(packet.from, k -> new ArrayList<Filter>());
			if (packet.subscribe) {
				filters.add(packet.filter);
			} else {
				filters.remove(packet.filter);
			}
		}
		if (master != null) {
			sendToMaster(new Packet(null, packet.filter, self, packet.subscribe, false));
		}
	}

	public void publish(Notification notification) throws SienaException {
		deliver(notification, null, false);
	}

	public void subscribe(Filter filter, Notifiable notifiable) throws SienaException {
		subscriptions.add(new Object[] { filter, notifiable });
		if (master != null && self != null) {
			sendToMaster(new Packet(null, filter, self, true, false));
		}
	}

	public void unsubscribe(Notifiable notifiable) throws SienaException {
		for (Object[] subscription : subscriptions) {
			if (subscription[1] == notifiable && subscriptions.remove(subscription)
					&& master != null && self != null) {
				sendToMaster(new Packet(null, (Filter) subscription[0], self, false, false));
			}
		}
	}

	private void deliver(Notification notification, String from, boolean fromMaster) {
		for (Object[] subscription : subscriptions) {
			if (((Filter) subscription[0]).matches(notification)) {
				try {
					((Notifiable) subscription[1]).notify(notification);
				} catch (Exception e) {
					Logging.error("siena: subscriber failed: " + e);
				}
			}
		}
		List<String> targets = new ArrayList<String>();
		synchronized (children) {
			for (Map.Entry<String, List<Filter>> child : children.entrySet()) {
				if (!child.getKey().equals(from) && matchesAny(child.getValue(), notification)) {
					targets.add(child.getKey());
				}
			}
		}
		for (String child : targets) {
			sendToChild(child, new Packet(notification, null, self, false, true));
		}
		if (master != null && !fromMaster) {
			try {
				sendToMaster(new Packet(notification, null, self, false, false));
			} catch (SienaException e) {
				// reported on the standard error of the moment, where a publisher may look for it
				System.err.println(e.getMessage());
			}
		}
	}

	private static boolean matchesAny(List<Filter> filters, Notification notification) {
		for (Filter filter : filters) {
			if (filter.matches(notification)) {
				return true;
			}
		}
		return false;
	}

	private void sendToMaster(Packet packet) throws SienaException {
		try {
			PacketReceiver.send(master, encode(packet));
		} catch (IOException e) {
			throw new SienaException("siena: cannot reach master " + master + ": " + e, e);
		}
	}

	private void sendToChild(String child, Packet packet) {
		try {
			PacketReceiver.send(child, encode(packet));
			synchronized (children) {
				failures.remove(child);
			}
		} catch (IOException | SienaException e) {
			Logging.error("siena: cannot reach " + child + ": " + e);
			long now = System.currentTimeMillis();
			synchronized (children) {
				long[] failed = failures.computeIfAbsent(child, k -> new long[] { 0, now });
				if (++failed[0] >= MaxFailedConnectionsNumber && now - failed[1] >= MaxFailedConnectionsDuration) {
					children.remove(child);
					failures.remove(child);
				}
			}
		}
	}

	/**
	 * Packets are Java-serialized here, so only this stub reads them, unlike Siena, whose
	 * dispatchers exchange its own text encoding.
	 */
	private static byte[] encode(Packet packet) throws SienaException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(packet);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new SienaException("siena: cannot encode", e);
		}
	}

	private static Packet decode(byte[] bytes) throws IOException, ClassNotFoundException {
		return (Packet) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

	/** A publication (notification set), or a subscription or its withdrawal (filter set). */
	private static class Packet implements Serializable {
		private static final long serialVersionUID = 1L;
		final Notification notification;
		final Filter filter;
		final String from;
		final boolean subscribe;
		final boolean fromMaster;

		Packet(Notification notification, Filter filter, String from, boolean subscribe, boolean fromMaster) {
			this.notification = notification;
			this.filter = filter;
			this.from = from;
			this.subscribe = subscribe;
			this.fromMaster = fromMaster;
		}
	}
}
