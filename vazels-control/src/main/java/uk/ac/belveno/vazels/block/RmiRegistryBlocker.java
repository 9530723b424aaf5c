/*
 * Waits for an RMI registry at a given host and port to answer, by looking up a name that is never
 * bound.
 */
package uk.ac.belveno.vazels.block;

import java.rmi.Naming;
import java.rmi.NotBoundException;

import uk.ac.belveno.vazels.api.NamingUtil;

public class RmiRegistryBlocker extends AbstractBlocker {

	private final String host;
	private final int port;

	public RmiRegistryBlocker(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	protected boolean checkRunning() throws Exception {
		// A NotBoundException for an unknown name means the registry answered
		try {
			// Other lookup failures, such as a refused connection, propagate, and the polling loop
			// in AbstractBlocker counts them as not running.
			Naming.lookup(NamingUtil.getObjectName(host, port, "no_such_object"));
			return false;
		} catch (NotBoundException e) {
			return true;
		}
	}

}
