// Stand-in for the Siena publish/subscribe library: where a dispatcher receives packets, and how
// it sends them to the address ("tcp:host:port", "udp:host:port" or "ka:host:port") of another.
package siena.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public abstract class PacketReceiver {
	private static final Map<String, Socket> keptAlive = new HashMap<String, Socket>();

	private final String protocol;
	private final int port;

	protected PacketReceiver(String protocol, int port) {
		this.protocol = protocol;
		this.port = port;
	}

	/** Blocks until the next packet arrives. */
	public abstract byte[] receive() throws IOException;

	public String address() throws IOException {
		return protocol + ":" + InetAddress.getLocalHost().getCanonicalHostName() + ":" + port;
	}

	public static void send(String address, byte[] packet) throws IOException {
		String[] parts = address.split(":");
		String host = parts[1];
		int port = Integer.parseInt(parts[2]);
		if (parts[0].equals("udp")) {
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));
			} finally {
				socket.close();
			}
		} else if (parts[0].equals("ka")) {
			synchronized (keptAlive) {
				Socket socket = keptAlive.get(address);
				try {
					if (socket == null) {
						socket = new Socket(host, port);
						keptAlive.put(address, socket);
					}
					write(socket, packet);
				} catch (IOException e) {
					keptAlive.remove(address);
					if (socket != null) {
						socket.close();
					}
					throw e;
				}
			}
		} else if (parts[0].equals("tcp")) {
			Socket socket = new Socket(host, port);
			try {
				write(socket, packet);
			} finally {
				socket.close();
			}
		} else {
			throw new IOException("unknown protocol in " + address);
		}
	}

	private static void write(Socket socket, byte[] packet) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(packet.length);
		out.write(packet);
		out.flush();
	}

	static byte[] read(DataInputStream in) throws IOException {
		byte[] packet = new byte[in.readInt()];
		in.readFully(packet);
		return packet;
	}
}
