/*
 * Runs a one-shot NTP server thread that reports a clock an hour ahead. It then checks that the
 * time provider returns the local clock shifted by that hour, within one second.
 */
package uk.ac.belveno.vazels.cc.model;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;

public class CcTimeProviderTest {
	private static final long HOUR = 3600000;

	/** Answers one request on 127.0.0.2:123 (as root) with a clock an hour ahead of this one. */
	@Test
	public void ccTimeIsTheLocalClockCorrectedByTheServersOffset() throws Exception {
		// Binding before the thread starts means the socket is already open when the provider
		// sends its request.
		DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.2"));
		Thread answer = new Thread(() -> {
			try (server) {
				DatagramPacket received = new DatagramPacket(new byte[48], 48);
				server.receive(received);
				NtpV3Impl request = new NtpV3Impl();
				request.setDatagramPacket(received);
				NtpV3Impl reply = new NtpV3Impl();
				reply.setMode(NtpV3Packet.MODE_SERVER);
				reply.setVersion(NtpV3Packet.VERSION_3);
				reply.setStratum(1);
				// Echoing the request's transmit stamp as the originate stamp pairs the reply with
				// the request. With both server stamps an hour ahead, the offset
				// ((T2-T1)+(T3-T4))/2 is about 3600000 ms.
				reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
				reply.setReceiveTimeStamp(TimeStamp.getNtpTime(System.currentTimeMillis() + HOUR));
				reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + HOUR));
				DatagramPacket sent = reply.getDatagramPacket();
				sent.setSocketAddress(received.getSocketAddress());
				server.send(sent);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		long ccTime = new CcTimeProvider("127.0.0.2").getCcTime();
		assertEquals(System.currentTimeMillis() + HOUR, ccTime, 1000);
	}
}
