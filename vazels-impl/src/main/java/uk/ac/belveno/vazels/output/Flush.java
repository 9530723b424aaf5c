package uk.ac.belveno.vazels.output;

import java.io.File;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Output;

/**
 * Drains a series' in-memory queue into a single chunk file, then advances the series' chunk
 * counter.
 */
class Flush implements Runnable {
    private final File file;
    private final SeriesTuple tuple;
    private final ChunkSaver chunkSaver;
    private final Log logger;

    public Flush(File file, SeriesTuple tuple, ChunkSaver chunkSaver, Log logger) {
        this.file = file;
        this.tuple = tuple;
        this.chunkSaver = chunkSaver;
        this.logger = logger;
    }

    @Override
    public void run() {
        try {
            Output.TimeSerie.Builder builder = Output.TimeSerie.newBuilder();

            BlockingQueue<Output.Snapshot> queue = tuple.inMemorySnapshots;
            int flushedAmount = 0;

            // Snapshots added during this loop are either taken by it or left for the next flush.
            // Only this flush takes from the queue, and only once the chunk is written, so a
            // failed write loses none.
            for (Output.Snapshot snapshot : queue) {
                builder.addSnapshot(snapshot);
                // Counts bytes actually taken, so currentSize keeps any snapshots added
                // concurrently.
                flushedAmount += snapshot.getSerializedSize();
            }

            // An empty chunk is not written: readers expect every chunk to hold a snapshot.
            if (builder.getSnapshotCount() > 0) {
                chunkSaver.saveChunk(file, builder);
            }
            for (int i = 0; i < builder.getSnapshotCount(); i++) {
                queue.poll();
            }

            // State is updated only after the file is written, so readers never see a chunk number
            // whose file is missing.
            synchronized (tuple) {
                tuple.flushing = false;
                tuple.chunkNumber += builder.getSnapshotCount() > 0 ? 1 : 0;
                tuple.currentSize -= flushedAmount;
                tuple.notifyAll();
            }
        } catch (Exception e) {
            // On failure the snapshots stay queued for the next flush, and waiters are released.
            logger.error(e.getMessage(), e);
            synchronized (tuple) {
                tuple.flushing = false;
                tuple.notifyAll();
            }
        }
    }
}
