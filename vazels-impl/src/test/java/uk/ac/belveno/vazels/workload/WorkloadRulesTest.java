/*
 * Checks the workload service's addWorkload one rule at a time: add parses protobuf text, clears
 * messages and returns whether the workload was accepted. The collaborators come from fake,
 * reflection proxies that answer existsActor and record actor invocations and sleeps in calls.
 * Scheduling can then be checked without real actors or real waiting. The query manager and
 * transaction service are real and share the faked output and pub-sub, so rules spanning actors,
 * queries, parametrizers and sequences are checked together.
 */
package uk.ac.belveno.vazels.workload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import com.google.protobuf.TextFormat;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.VazelEnvironment;
import uk.ac.belveno.vazels.api.WorkloadService;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.custom.Parametrizer;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.query.QueryManagerImpl;
import uk.ac.belveno.vazels.time.DummyTimeService;
import uk.ac.belveno.vazels.trans.TransactionServiceImpl;

/** The consistency rules as the vazel's workload service runs them. */
public class WorkloadRulesTest {
	/**
	 * Accepts every actor without touching its values, so parametrizer references can be checked
	 * without a real one.
	 */
	public static class NoopParametrizer implements Parametrizer {
		public boolean parametrize(Workload.Actor actor, Map<String, Actor.Value> values, VazelEnvironment environment) {
			return true;
		}
	}

	/**
	 * Declares parametrizer p backed by the class above, for workloads that reference p.
	 */
	private static final String PARAMETRIZER = "parametrizer { reference_name: \"p\" java_class: \"" + NoopParametrizer.class.getName() + "\" } ";

	private final List<String> messages = new LinkedList<>();
	/** Actor invocations and sleeps, as the fakes below receive them. */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * JUnit 4 makes a new instance per test, so each test gets a fresh service with no earlier
	 * workload.
	 */
	private final WorkloadService service = createService();

	@SuppressWarnings("unchecked")
	private <T> T fake(Class<T> type) {
		// One handler answers every method. existsActor is false only when its second argument is
		// Missing, and every other method returns null. asyncInvoke and sleepUntil also append
		// their name, plus their first argument when it is a Long, to calls.
		return (T) Proxy.newProxyInstance(WorkloadRulesTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					if (method.getName().equals("asyncInvoke") || method.getName().equals("sleepUntil")) {
						calls.add(method.getName() + " " + (args[0] instanceof Long ? args[0] : ""));
					}
					return method.getName().equals("existsActor") ? !args[1].equals("Missing") : null;
				});
	}

	private WorkloadService createService() {
		// A minimal topology, empty cc address with group rank 1 and host rank 0, is enough to
		// build the configuration manager.
		WriteableCfgManager cfg = FileBasedConfigurationManager.createCfgManager(new DummyTimeService(),
				Configuration.TestConfiguration.newBuilder().setTopology(Configuration.Topology.newBuilder()
						.setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0)).build());
		SimpleLog log = new SimpleLog("workload");
		OutputManager output = fake(OutputManager.class);
		PubSubService pubSub = fake(PubSubService.class);
		// Only the workload service gets the faked TimeService, so its sleepUntil returns at once
		// and the requested time is recorded instead of waited for.
		return WorkloadServiceImpl.createWorkloadService(fake(ActorsService.class),
				QueryManagerImpl.createQueryManager(pubSub, output, new DummyTimeService(), cfg, log),
				TransactionServiceImpl.newInstance(output, pubSub, Executors.newCachedThreadPool(), new DummyTimeService(), log),
				cfg, log, Executors.newCachedThreadPool(), fake(TimeService.class));
	}

	private boolean add(String text) throws Exception {
		Workload.WorkloadDefinition.Builder workload = Workload.WorkloadDefinition.newBuilder();
		// Malformed text makes merge throw, so a typo in a case fails the test instead of counting
		// as a refusal.
		TextFormat.merge(text, workload);
		messages.clear();
		return service.addWorkload(messages, workload.build());
	}

	@Test
	public void consistentWorkloadPassesEveryRule() throws Exception {
		// An empty message list means a traceable sequence with a timeout, a query trigger, a
		// parametrized invocation and a sum just over 1 all pass together.
		assertTrue(messages.toString(), add("actor { reference_name: \"a\" actor_class: \"A\" type: JAVA } " + PARAMETRIZER
				+ "query { reference_name: \"q\" aggregation_function: SUM local_snapshot_selector { title: \"t\" actor: \"a\" } } "
				+ "invocation_sequence { reference_name: \"s\" event_trigger: \"q\" traceable: true timeout: 5 "
				+ "invocation { actor_reference: \"a\" parametrizer_reference: \"p\" } "
				// tenths that make 1, though their floating-point sum is a little more
				+ "transition { probability: 0.2 invocation_sequence_reference: \"s\" } transition { probability: 0.4 invocation_sequence_reference: \"s\" } "
				+ "transition { probability: 0.3 invocation_sequence_reference: \"s\" } transition { probability: 0.1 invocation_sequence_reference: \"s\" } }"));
		assertEquals(List.of(), messages);
	}

	@Test
	public void sequenceRunsAtEachTimeTriggerInAscendingOrderWhateverTheOrderListed() throws Exception {
		// Triggers are listed as 1500 then 500; the sleeps must come out 500 then 1500, with one
		// invocation per trigger.
		assertTrue(messages.toString(), add("actor { reference_name: \"a\" actor_class: \"A\" type: JAVA } "
				+ "invocation_sequence { reference_name: \"s\" time_trigger: 1500 time_trigger: 500 traceable: true "
				+ "invocation { actor_reference: \"a\" } }"));
		// Waits up to 50 rounds of 100 ms, since the invocations are recorded asynchronously.
		for (int i = 0; i < 50 && calls.stream().filter(call -> call.startsWith("asyncInvoke")).count() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("sleepUntil 500", "sleepUntil 1500"), calls.stream().filter(call -> call.startsWith("sleepUntil")).toList());
		assertEquals(2, calls.stream().filter(call -> call.startsWith("asyncInvoke")).count());
	}

	@Test
	public void eachRuleRefusesWithItsReason() throws Exception {
		// Each case pairs a workload with a fragment of its refusal reason. For example, the load
		// curve starts at 10, so an end point of 5 is below the required 11, and two transitions
		// of 0.7 sum to 1.4.
		String[][] cases = {
				{ "actor { reference_name: \"a\" actor_class: \"Missing\" type: CPP }", "Cannot instantiate actor" },
				{ "invocation_sequence { reference_name: \"s\" invocation { actor_reference: \"b\" } }",
						"InvocationSequence s references undeclared Actor b." },
				{ "query { reference_name: \"q1\" aggregation_function: SUM local_query_selector { local_query_id: \"q2\" } } "
						+ "query { reference_name: \"q2\" aggregation_function: SUM local_query_selector { local_query_id: \"q1\" } }",
						"The following cyclic dependency is introduced - Query q1<-Query q2<-Query q1" },
				{ "invocation_sequence { traceable: true }", "is declared traceable but does not have reference name." },
				{ "invocation_sequence { reference_name: \"s\" timeout: 0 traceable: true }", "The timeout declared in" },
				{ "query { reference_name: \"q\" aggregation_function: SUM track_count: 0 local_snapshot_selector { title: \"t\" } }",
						"has invalid track count - 0" },
				{ "invocation_sequence { time_pattern_trigger: \"0 *\" }", "Could not parse the following crontab string - 0 *" },
				{ "invocation_sequence { reference_name: \"s\" load_curve_trigger { start { timestamp: 10 } "
						+ "segment { end_point { timestamp: 5 } num_tracks: 1 } } }", "Invalid load curve timestamp - expected at least 11, got 5" },
				{ "invocation_sequence { reference_name: \"s\" transition { probability: 0.7 invocation_sequence_reference: \"s\" } "
						+ "transition { probability: 0.7 invocation_sequence_reference: \"s\" } }", "The sum of transition probabilities exceeds 1." },
				{ "invocation_sequence { transition { probability: 0.5 invocation_sequence_reference: \"nowhere\" } }",
						"Transition to undeclared query reference - nowhere" },
				{ "parametrizer { reference_name: \"p\" java_class: \"no.Such\" }", "could not be found - did you add it to classpath?" },
				{ "parametrizer { reference_name: \"p\" java_class: \"java.lang.Object\" }", "does not implement interface" } };
		for (String[] refused : cases) {
			// add clears messages first, so each reason checked comes from its own case alone.
			assertFalse(refused[0], add(refused[0]));
			assertTrue(messages + " lacks " + refused[1], messages.toString().contains(refused[1]));
		}
	}

	@Test
	public void nothingIsCommittedWhenOneRuleFails() throws Exception {
		String actor = "actor { reference_name: \"a\" actor_class: \"A\" type: SHELL } ";
		// Actor a is valid but a track count of -1 is not, so the whole workload is refused.
		assertFalse(add(actor + "query { reference_name: \"q\" aggregation_function: SUM track_count: -1 local_snapshot_selector { title: \"t\" } }"));
		// Adding the same actor now succeeds, showing the refused workload left no actor a behind.
		assertTrue(messages.toString(), add(actor));
		// The repeated a is the only fault, so exactly one duplicate message is expected.
		assertFalse(add(actor));
		assertEquals(List.of("Actor a has been declared multiple times"), messages);
	}
}
