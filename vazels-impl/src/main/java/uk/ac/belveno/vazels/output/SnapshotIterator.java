/*
 * Walks a series chunk by chunk, reading each chunk file whole and returning its snapshots in
 * order. After the last written chunk, hasNext flushes queued or in-flight snapshots and waits, so
 * snapshots added after the iterator was created are also reached.
 */
package uk.ac.belveno.vazels.output;

import java.util.Iterator;
import java.util.NoSuchElementException;

import uk.ac.belveno.vazels.api.proto.Output;

class SnapshotIterator implements Iterator<Output.Snapshot> {

    private final FileLocator fileLocator;
    private final String title;
    private int chunk = 0;
    /**
     * index is the next position inside serie; 0 means the current chunk has not been loaded yet.
     */
    private int index = 0;
    private final SeriesTuple tuple;
    private Output.TimeSerie serie;
    private final ChunkSaver chunkSaver;
    private final ChunkFlusher flusher;

    public SnapshotIterator(
            String title,
            SeriesTuple tuple,
            FileLocator fileLocator,
            ChunkSaver chunkSaver,
            ChunkFlusher flusher
    ) {
        this.title = title;
        this.tuple = tuple;
        this.fileLocator = fileLocator;
        this.chunkSaver = chunkSaver;
        this.flusher = flusher;
    }

    @Override
    public boolean hasNext() {
        // All written chunks have been read; flush what is still in memory, or wait for the flush
        // that has already taken it, under the tuple's lock so that neither changes meanwhile
        synchronized (tuple) {
            if (chunk == tuple.chunkNumber && (tuple.flushing || !tuple.inMemorySnapshots.isEmpty())) {
                flusher.flushNextChunk(fileLocator.locateFileFor(title, chunk), tuple, true);
            }
        }
        // Read after the lock is released; a flush that wrote snapshots has advanced chunkNumber
        // by one.
        return chunk < tuple.chunkNumber;
    }

    @Override
    public Output.Snapshot next() {
        if (!hasNext())
            throw new NoSuchElementException();
        if (index == 0) {
            parseNext();
        }

        Output.Snapshot result = serie.getSnapshot(index++);

        // E.g. in a 3-snapshot chunk, once index 2 is returned, chunk advances and the next call
        // loads the following file.
        if (index == serie.getSnapshotCount()) {
            ++chunk;
            index = 0;
        }
        return result;
    }

    private void parseNext() {
        if (hasNext()) {
            parseSerie();
        }
    }

    private void parseSerie() {
        serie = chunkSaver.readChunk(fileLocator.locateFileFor(title, chunk));
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
