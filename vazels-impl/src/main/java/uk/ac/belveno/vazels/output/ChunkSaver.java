/*
 * Contract for writing a series builder to one file and reading it back.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

import uk.ac.belveno.vazels.api.proto.Output;

public interface ChunkSaver {
    void saveChunk(File file, Output.TimeSerie.Builder builder);
    Output.TimeSerie readChunk(File file);
}
