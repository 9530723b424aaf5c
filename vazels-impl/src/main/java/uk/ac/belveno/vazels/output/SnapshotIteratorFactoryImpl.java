/*
 * Builds SnapshotIterator instances that share this factory's locator, saver and flusher, so
 * iterators locate, read and flush chunks through the same objects the output manager writes with.
 * Each call returns a new iterator starting at chunk zero.
 */
package uk.ac.belveno.vazels.output;

import java.util.Iterator;

import uk.ac.belveno.vazels.api.proto.Output;

class SnapshotIteratorFactoryImpl implements SnapshotIteratorFactory {
    private final FileLocator fileLocator;
    private final ChunkSaver chunkSaver;
    private final ChunkFlusher chunkFlusher;

    public SnapshotIteratorFactoryImpl(
            FileLocator fileLocator,
            ChunkSaver chunkSaver,
            ChunkFlusher chunkFlusher) {

        this.fileLocator = fileLocator;
        this.chunkSaver = chunkSaver;
        this.chunkFlusher = chunkFlusher;
    }

    @Override
    public Iterator<Output.Snapshot> createIterator(String title, SeriesTuple tuple) {
        return new SnapshotIterator(title, tuple, fileLocator, chunkSaver, chunkFlusher);
    }
}
