package uk.ac.belveno.vazels.output;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Hands flush tasks to an executor, allowing at most one running flush per series.
 */
class ChunkFlusherImpl implements ChunkFlusher {

    private final ExecutorService executor;
    private final FlushFactory flushFactory;

    public ChunkFlusherImpl(ExecutorService executor, FlushFactory flushFactory) {
        this.executor = executor;
        this.flushFactory = flushFactory;
    }

    @Override
    public void flushNextChunk(File toFile, SeriesTuple tuple, boolean wait) {
        // Locking the tuple is also what lets wait() below be called on it.
        synchronized (tuple) {

            // Only one flush per series may run at a time
            if (!tuple.flushing) {
                tuple.flushing = true;
                executor.execute(flushFactory.createFlusher(toFile, tuple));
            }

            // The flush task calls notifyAll on the tuple once the chunk is written
            if (wait) {
                try {
                    // wait() releases the tuple's lock, so the flush task can take it to clear the
                    // flag and notify; the loop outlasts a spurious wakeup.
                    while (tuple.flushing) {
                        tuple.wait();
                    }
                } catch (InterruptedException e) {
                    // Interruption is rethrown unchecked because the interface declares no checked
                    // exceptions.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
