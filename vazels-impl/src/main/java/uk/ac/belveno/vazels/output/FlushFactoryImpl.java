/*
 * Produces Flush tasks that all share one ChunkSaver and logger; each call yields a new task bound
 * to the given file and series.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

import org.apache.commons.logging.Log;

class FlushFactoryImpl implements FlushFactory {

    private final ChunkSaver chunkSaver;
    private final Log logger;

    public FlushFactoryImpl(ChunkSaver chunkSaver, Log logger) {
        this.chunkSaver = chunkSaver;
        this.logger = logger;
    }

    @Override
    public Runnable createFlusher(File file, SeriesTuple tuple) {
        return new Flush(file, tuple, chunkSaver, logger);
    }
}
