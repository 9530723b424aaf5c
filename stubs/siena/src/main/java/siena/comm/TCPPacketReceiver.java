// Stand-in for the Siena publish/subscribe library: one packet per TCP connection.
package siena.comm;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPPacketReceiver extends PacketReceiver {
	private final ServerSocket server;

	public TCPPacketReceiver(int port) throws IOException {
		super("tcp", port);
		server = new ServerSocket(port);
	}

	@Override
	public byte[] receive() throws IOException {
		Socket socket = server.accept();
		try {
			return read(new DataInputStream(socket.getInputStream()));
		} finally {
			socket.close();
		}
	}
}
