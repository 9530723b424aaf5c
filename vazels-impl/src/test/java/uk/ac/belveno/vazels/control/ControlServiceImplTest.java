/*
 * Wires a control service to stub download and workload services and a temp download directory. It
 * hands the service the path of a workload file that uses every message type. It then checks one
 * field of each message in the definition the service passes to the workload stub.
 */
package uk.ac.belveno.vazels.control;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.DownloadService;
import uk.ac.belveno.vazels.api.WorkloadService;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.time.DummyTimeService;

public class ControlServiceImplTest {
	@Test
	public void workloadFileWithEveryMessageParses() throws Exception {
		Path downloads = Files.createTempDirectory("download");
		// The download stub treats its string as a local path and copies that file into the target
		// directory under its own name; Files.copy throws if that name already exists there.
		DownloadService download = new DownloadService() {
			public boolean start() {
				return true;
			}

			public boolean download(String vague, File location) throws java.io.IOException {
				Files.copy(Path.of(vague), location.toPath().resolve(Path.of(vague).getFileName()));
				return true;
			}

			public boolean upload(File location, String vague) {
				return false;
			}
		};
		List<Workload.WorkloadDefinition> added = new LinkedList<>();
		WorkloadService workloadService = new WorkloadService() {
			public boolean start() {
				return true;
			}

			public boolean addWorkload(List<String> messages, Workload.WorkloadDefinition workload) {
				// Records each definition; the stub accepts every one because the list add returns
				// true.
				return added.add(workload);
			}
		};
		Configuration.TestConfiguration configuration = Configuration.TestConfiguration.newBuilder()
				.setTopology(Configuration.Topology.newBuilder().setCcAddress("localhost").setSelfGroupRank(1).setSelfHostRank(0))
				.setDownloadServiceSettings(Configuration.DownloadServiceSettings.newBuilder().setDownloadDir(downloads.toString()))
				.build();
		ControlServiceImpl service = new ControlServiceImpl(
				FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), configuration), download, null,
				workloadService, null, new LinkedList<Process>(),
				new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>()),
				new SimpleLog("control"), null);

		service.addWorkloadDefinition(new File("src/test/resources/every_message.txt").getAbsolutePath());

		// The first definition the service hands to the workload stub; if the list is empty, this
		// throws IndexOutOfBoundsException.
		Workload.WorkloadDefinition workload = added.get(0);
		assertEquals(Workload.ActorType.PYTHON, workload.getActor(0).getType());
		assertEquals("x.P", workload.getParametrizer(0).getJavaClass());
		// Query fields, covering each of the three selector kinds, as set in every_message.txt.
		Workload.Query query = workload.getQuery(0);
		assertEquals(3, query.getTrackCount());
		assertEquals("t", query.getLocalSnapshotSelector(0).getTitle());
		assertEquals(0, query.getRemoteQuerySelector(0).getHostRank());
		assertEquals("q0", query.getLocalQuerySelector(0).getLocalQueryId());
		// Invocation sequence fields, covering nested sub-sequences, every trigger kind,
		// transitions and the timeout.
		Workload.InvocationSequence sequence = workload.getInvocationSequence(0);
		assertEquals("p", sequence.getInvocation(0).getParametrizerReference(0));
		assertEquals("a", sequence.getSubSequence(0).getInvocation(0).getActorReference());
		assertEquals("q", sequence.getEventTrigger(0));
		assertEquals(1000, sequence.getTimeTrigger(0));
		assertEquals("0 * * * *", sequence.getTimePatternTrigger(0));
		assertEquals("d", sequence.getDistributedTransactionTrigger(0));
		assertEquals(2, sequence.getLoadCurveTrigger().getSegment(0).getEndPoint().getNumTransactions());
		// A zero delta demands exactly 0.5.
		assertEquals(0.5, sequence.getTransition(0).getProbability(), 0);
		assertEquals(3, sequence.getTimeout());
	}
}
