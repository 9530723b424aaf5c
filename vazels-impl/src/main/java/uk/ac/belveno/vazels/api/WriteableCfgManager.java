/*
 * Adds write operations to the configuration manager: saving a resource from a pipe, setting a
 * property, and replacing the test configuration.
 */
package uk.ac.belveno.vazels.api;

import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proxy.WriteLockRequired;

public interface WriteableCfgManager extends ConfigurationManager {

	void saveResource(String id, Pipe pipe);

	void setProperty(String key, String value);

	/**
	 * Of the three writes, only this one is marked as needing the write lock.
	 */
	@WriteLockRequired
	void updateConfiguration(Configuration.TestConfiguration cfg);
}
