/*
 * Records snapshots into per-title in-memory series and moves them to numbered chunk files.
 * snapshot queues each stamped value and, once the queued size exceeds the configured chunk size,
 * starts a background flush to the current chunk's file. flush() writes out every series, blocking
 * on each, and iterateOver reads a series back through its chunks. newInstance wires one saver,
 * locator and flusher that writers and readers share.
 */
package uk.ac.belveno.vazels.output;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Output;

public class OutputManagerImpl implements OutputManager{

    private final TimeService timeService;
    private Observer observer;
    private final ConfigurationManager cfgManager;
    /**
     * Holds one SeriesTuple per title, created lazily by snapshot and never removed here.
     */
    private final ConcurrentHashMap<String, SeriesTuple> snapshots =
            new ConcurrentHashMap<String, SeriesTuple>();
    private final ChunkFlusher chunkFlusher;
    private final FileLocator fileLocator;
    private final SnapshotIteratorFactory iteratorFactory;

    OutputManagerImpl(
            TimeService timeService,
            ConfigurationManager cfgManager,
            ChunkFlusher chunkFlusher,
            FileLocator fileLocator,
            SnapshotIteratorFactory iteratorFactory
    ) {
        this.timeService = timeService;
        this.cfgManager = cfgManager;
        this.chunkFlusher = chunkFlusher;
        this.fileLocator = fileLocator;
        this.iteratorFactory = iteratorFactory;
    }

    @Override
    public void flush() {
        for (Map.Entry<String, SeriesTuple> tuple : snapshots.entrySet()) {
            // Each series is flushed and awaited before the next one starts.
            flush(tuple.getKey(), tuple.getValue(), true);
        }
    }

    @Override
    public Iterator<Output.Snapshot> iterateOver(String title) {
        SeriesTuple series = snapshots.get(title);
        // An unknown title yields null rather than an empty iterator.
        return series == null ? null : iteratorFactory.createIterator(title, series);
    }

    @Override
    public void snapshot(String timeSeries, String actor, Actor.Value value) {
        // putIfAbsent followed by get makes racing callers share the tuple that won, instead of
        // each keeping its own.
        snapshots.putIfAbsent(timeSeries, new SeriesTuple());
        SeriesTuple series = snapshots.get(timeSeries);
        Output.Snapshot.Builder builder = Output.Snapshot.newBuilder();
        builder.setActor(actor).setValue(value);
        Output.Snapshot snapshot;
        // Timestamping and enqueueing under one lock keeps each series' queue in the order its
        // timestamps were taken.
        synchronized (series) {
            snapshot = builder.setTimestamp(timeService.getExecutionTime()).build();
            series.inMemorySnapshots.add(snapshot);
            series.currentSize += snapshot.getSerializedSize();

            // Start a background flush once the in-memory data exceeds the chunk size
            if (series.currentSize > cfgManager.getOutputManagerSettingsCopy().getChunkSize()) {
                // The lock is already held here; the flusher re-enters it and, with wait false,
                // returns at once. E.g. with a limit of 1000, 980 bytes queued plus a 40-byte
                // snapshot gives 1020 and flushes, while exactly 1000 does not.
                flush(timeSeries, series, false);
            }
        }
        // Notified outside the lock, so the callback never runs while holding the series' lock.
        if (observer != null)
            observer.notifySnapshot(timeSeries, snapshot);
    }

    /**
     * The target file uses the chunk number at call time; if a flush is already running, no new
     * one starts.
     */
    private void flush(String title, SeriesTuple tuple, boolean wait) {
        chunkFlusher.flushNextChunk(
                fileLocator.locateFileFor(title, tuple.chunkNumber),
                tuple,
                wait
        );
    }

    @Override
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public static OutputManager newInstance(
            ConfigurationManager cfgManager,
            TimeService timeService,
            ExecutorService executor,
            Log logger
    ) {
        ChunkSaverImpl chunkSaver = new ChunkSaverImpl();
        FlushFactory flushFactory = new FlushFactoryImpl(chunkSaver, logger);
        ChunkFlusherImpl chunkFlusher = new ChunkFlusherImpl(executor, flushFactory);
        FileLocatorImpl fileLocator = new FileLocatorImpl(cfgManager);
        SnapshotIteratorFactory iteratorFactory =
                new SnapshotIteratorFactoryImpl(fileLocator, chunkSaver, chunkFlusher);
        return new OutputManagerImpl(
                timeService,
                cfgManager,
                chunkFlusher,
                fileLocator,
                iteratorFactory
        );
    }
}
