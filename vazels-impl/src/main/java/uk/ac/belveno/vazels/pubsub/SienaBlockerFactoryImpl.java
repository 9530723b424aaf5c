/*
 * Makes a SienaBlocker that probes the configured port on localhost, where this process's Siena
 * server listens.
 */
package uk.ac.belveno.vazels.pubsub;

import uk.ac.belveno.vazels.block.Blocker;

public class SienaBlockerFactoryImpl implements SienaBlockerFactory {
	private final int port;

	public SienaBlockerFactoryImpl(int port) {
		this.port = port;
	}

	public Blocker createBlocker() {
		return new SienaBlocker("localhost", port);
	}
}
