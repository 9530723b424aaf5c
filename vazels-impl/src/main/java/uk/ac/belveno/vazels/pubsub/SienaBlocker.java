package uk.ac.belveno.vazels.pubsub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import siena.HierarchicalDispatcher;
import siena.Notification;

import uk.ac.belveno.vazels.block.AbstractBlocker;

/**
 * Treats the Siena server as running once publishing to it prints nothing new to standard error.
 */
public class SienaBlocker extends AbstractBlocker {
	private final String host;
	private final int port;
	private final ByteArrayOutputStream byteArrayOutputStream =
		new ByteArrayOutputStream();
	private final PrintStream newPs = new PrintStream(byteArrayOutputStream);
	/**
	 * Amount of captured error output already seen, so only new output counts as a failure.
	 */
	private int prevLength = 0;

	public SienaBlocker(String host, int port) {
		this.host = host;
		this.port = port;
	}

	protected boolean checkRunning() throws Exception {
		/* A dirty hack: create an unsubscribed client instance and publish a
		 * notification from it. If there's no error printed then the connection
		 * to the thread to be verified has been successful.
		 */
		HierarchicalDispatcher client = new HierarchicalDispatcher();
		client.setMaster("tcp:" + host + ":" + port);
		// Standard error is process-wide, so output from other threads during this window is
		// captured too and can make a check fail.
		PrintStream tmp = System.err;
		System.setErr(newPs);
		try {
			client.publish(new Notification());
			newPs.flush();
		} finally {
			System.setErr(tmp);
		}
		// The buffer keeps growing across calls; comparing with the previous length picks out
		// output from this call only.
		int length = byteArrayOutputStream.toByteArray().length;
		if (length > prevLength) {
			prevLength = length;
			return false;
		}
		return true;
	}
}
