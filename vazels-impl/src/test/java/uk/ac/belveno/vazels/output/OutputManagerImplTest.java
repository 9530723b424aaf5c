/*
 * Builds an output manager with a given chunk saver and a chunk size of 100. It checks that
 * snapshots beyond that size go to numbered chunk files. It checks that iteration returns every
 * value in insertion order even while a flush is writing. It also checks that a chunk write that
 * throws neither blocks the flush nor loses its snapshots.
 */
package uk.ac.belveno.vazels.output;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.exceptions.PipeIOException;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Output;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.time.DummyTimeService;

public class OutputManagerImplTest {
	/** The wiring of newInstance, on the given disk, with chunks of 100 bytes. */
	private static OutputManager createOutput(File base, ChunkSaver disk) {
		WriteableCfgManager cfg = FileBasedConfigurationManager.createCfgManager(new DummyTimeService(),
				Configuration.TestConfiguration.newBuilder()
						.setTopology(Configuration.Topology.newBuilder().setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0))
						.setOutputManagerSettings(Configuration.OutputManagerSettings.newBuilder()
								.setOutputBaseDirectory(base.getPath()).setChunkSize(100))
						.build());
		// The flusher and the iterator factory get the same saver, and the iterator factory gets
		// the same flusher and locator. That way reads see the chunks and flushes the manager
		// makes.
		ChunkFlusher flusher = new ChunkFlusherImpl(Executors.newCachedThreadPool(), new FlushFactoryImpl(disk, new SimpleLog("output")));
		FileLocator locator = new FileLocatorImpl(cfg);
		return new OutputManagerImpl(new DummyTimeService(), cfg, flusher, locator, new SnapshotIteratorFactoryImpl(locator, disk, flusher));
	}

	/**
	 * Collects the double of every "load" snapshot in the order the iterator yields them.
	 */
	private static List<Double> values(OutputManager output) {
		List<Double> values = new LinkedList<>();
		for (Iterator<Output.Snapshot> snapshots = output.iterateOver("load"); snapshots.hasNext();)
			values.add(snapshots.next().getValue().getDoubleValue());
		return values;
	}

	@Test
	public void snapshotsSpillIntoChunksAndIterateBackInOrderEvenDuringAFlush() throws Exception {
		File base = Files.createTempDirectory("output").toFile();
		// a disk slow enough to catch a flush in the middle
		ChunkSaver slowDisk = new ChunkSaverImpl() {
			@Override
			public void saveChunk(File file, Output.TimeSerie.Builder builder) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				super.saveChunk(file, builder);
			}
		};
		OutputManager output = createOutput(base, slowDisk);
		for (int i = 0; i < 40; i++)
			output.snapshot("load", "actor", Actor.Value.newBuilder().setDoubleValue(i).build());
		// the first snapshots past the chunk size went to chunk 0, the others wait in memory
		Thread.sleep(700);
		// After 700 ms, the 300 ms save of the first chunk has finished, and the directory holds
		// only chunk 0.
		assertEquals(List.of("0"), List.of(new File(base, "load").list()));
		new Thread(output::flush).start();
		// Waiting 100 ms makes the read overlap the 300 ms the flush's save takes.
		Thread.sleep(100);
		List<Double> values = values(output);
		// All 40 values must come back once each and in order, none lost or doubled by the flush
		// in progress.
		assertEquals(40, values.size());
		for (int i = 0; i < 40; i++)
			assertEquals(i, values.get(i), 0);
	}

	@Test(timeout = 10000)
	public void aFailedChunkWriteReleasesTheFlushAndKeepsItsSnapshots() throws Exception {
		AtomicBoolean full = new AtomicBoolean(true);
		OutputManager output = createOutput(Files.createTempDirectory("output").toFile(), new ChunkSaverImpl() {
			@Override
			public void saveChunk(File file, Output.TimeSerie.Builder builder) {
				// getAndSet makes only the first save throw; later saves go to disk.
				if (full.getAndSet(false))
					throw new PipeIOException(new IOException("disk full"));
				super.saveChunk(file, builder);
			}
		});
		for (int i = 0; i < 3; i++)
			output.snapshot("load", "actor", Actor.Value.newBuilder().setDoubleValue(i).build());
		// Must return despite the failed write, which the test timeout enforces, and leave 0, 1
		// and 2 readable.
		output.flush();
		assertEquals(List.of(0.0, 1.0, 2.0), values(output));
	}
}
