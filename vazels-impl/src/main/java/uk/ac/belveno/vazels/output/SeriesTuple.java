/*
 * Per-series state shared by the writer, the flush task and iterators; the three scalar fields are
 * guarded by the tuple's own monitor.
 */
package uk.ac.belveno.vazels.output;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import uk.ac.belveno.vazels.api.proto.Output;

class SeriesTuple {
    public boolean flushing = false;
    public long currentSize = 0;
    public int chunkNumber = 0;
    public final BlockingQueue<Output.Snapshot> inMemorySnapshots =
        new LinkedBlockingQueue<Output.Snapshot>();
}
