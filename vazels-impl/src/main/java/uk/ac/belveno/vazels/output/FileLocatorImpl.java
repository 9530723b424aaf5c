/*
 * Builds chunk file paths under the configured output base directory, with one subdirectory per
 * series title.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

import uk.ac.belveno.vazels.api.ConfigurationManager;

class FileLocatorImpl implements FileLocator {
    private final ConfigurationManager cfgManager;

    public FileLocatorImpl(ConfigurationManager cfgManager) {
        this.cfgManager = cfgManager;
    }

    // Chunks are stored as <outputBaseDirectory>/<title>/<chunkNumber>
    @Override
    public File locateFileFor(String title, int chunkNumber) {
        // The base directory is looked up from the configuration on every call rather than held
        // from construction.
        return new File(
                new File(
                        cfgManager.getOutputManagerSettingsCopy().getOutputBaseDirectory(),
                        title
                ),
                Integer.toString(chunkNumber)
        );
    }
}
