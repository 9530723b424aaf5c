// Stand-in for the Siena publish/subscribe library: one packet per UDP datagram.
package siena.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class UDPPacketReceiver extends PacketReceiver {
	private final DatagramSocket socket;

	public UDPPacketReceiver(int port) throws IOException {
		super("udp", port);
		socket = new DatagramSocket(port);
	}

	@Override
	public byte[] receive() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		socket.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}
}
