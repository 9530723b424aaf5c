// Stand-in for the Siena publish/subscribe library: packets over kept-alive TCP connections.
package siena.comm;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KAPacketReceiver extends PacketReceiver {
	private final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();

	public KAPacketReceiver(int port) throws IOException {
		super("ka", port);
		final ServerSocket server = new ServerSocket(port);
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					Thread reader = new Thread(() -> readAll(socket));
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void readAll(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				packets.put(read(in));
			}
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public byte[] receive() throws IOException {
		try {
			return packets.take();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
