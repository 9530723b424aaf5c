/*
 * Contract for starting a series' next chunk flush, optionally blocking until it is done.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

interface ChunkFlusher {
    void flushNextChunk(File file, SeriesTuple series, boolean wait);
}
