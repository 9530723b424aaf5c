/*
 * Maps an actor type and a fifo direction to a file in the configured named-fifos folder, so an
 * OUTBOUND fifo is named with the type, then _OUTBOUND_FIFO. The settings are read on every call.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.text.MessageFormat;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.proto.Workload;

class PipeLocatorImpl implements PipeLocator {
	private final ConfigurationManager cfgManager;
	private static final String FIFO_FILENAME_PATTERN = "{0}_{1}_FIFO";

	public PipeLocatorImpl(ConfigurationManager cfgManager) {
		this.cfgManager = cfgManager;
	}

	@Override
	public File getFifoFileFor(Workload.ActorType type, FifoType fifoType) {
		return new File(cfgManager
				.getActorServiceSettingsCopy()
				.getNamedFifosFolder(),
				MessageFormat.format(FIFO_FILENAME_PATTERN, type, fifoType));
	}
}
