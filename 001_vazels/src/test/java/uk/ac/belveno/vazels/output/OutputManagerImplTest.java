package uk.ac.belveno.vazels.output;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Output;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.time.DummyTimeService;

public class OutputManagerImplTest {
	@Test
	public void snapshotsSpillIntoChunksAndIterateBackInOrderEvenDuringAFlush() throws Exception {
		File base = Files.createTempDirectory("output").toFile();
		WriteableCfgManager cfg = FileBasedConfigurationManager.createCfgManager(new DummyTimeService(),
				Configuration.TestConfiguration.newBuilder()
						.setTopology(Configuration.Topology.newBuilder().setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0))
						.setOutputManagerSettings(Configuration.OutputManagerSettings.newBuilder()
								.setOutputBaseDirectory(base.getPath()).setChunkSize(100))
						.build());
		// the wiring of newInstance, with a disk slow enough to catch a flush in the middle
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
		ChunkFlusher flusher = new ChunkFlusherImpl(Executors.newCachedThreadPool(), new FlushFactoryImpl(slowDisk, new SimpleLog("output")));
		FileLocator locator = new FileLocatorImpl(cfg);
		OutputManager output = new OutputManagerImpl(new DummyTimeService(), cfg, flusher, locator,
				new SnapshotIteratorFactoryImpl(locator, slowDisk, flusher));
		for (int i = 0; i < 40; i++)
			output.snapshot("load", "actor", Actor.Value.newBuilder().setDoubleValue(i).build());
		// the first snapshots past the chunk size went to chunk 0, the others wait in memory
		Thread.sleep(700);
		assertEquals(List.of("0"), List.of(new File(base, "load").list()));
		new Thread(output::flush).start();
		Thread.sleep(100);
		List<Double> values = new LinkedList<>();
		for (Iterator<Output.Snapshot> snapshots = output.iterateOver("load"); snapshots.hasNext();)
			values.add(snapshots.next().getValue().getDoubleValue());
		assertEquals(40, values.size());
		for (int i = 0; i < 40; i++)
			assertEquals(i, values.get(i), 0);
	}
}
