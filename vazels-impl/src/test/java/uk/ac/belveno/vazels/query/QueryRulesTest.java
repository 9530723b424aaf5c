/*
 * Drives query solvers directly, checking each aggregation function over two values, the track
 * count, and which keys each selector kind accepts. It then runs a full query manager in which one
 * query's solved value feeds a dependent query, an alarm and publication. Pub/sub and output are
 * recording proxies.
 */
package uk.ac.belveno.vazels.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Output;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction;
import uk.ac.belveno.vazels.cfg.FileBasedConfigurationManager;
import uk.ac.belveno.vazels.query.key.LocalQuerySelectorKey;
import uk.ac.belveno.vazels.query.key.LocalSnapshotSelectorKey;
import uk.ac.belveno.vazels.query.key.RemoteQuerySelectorKey;
import uk.ac.belveno.vazels.query.solver.QuerySolver;
import uk.ac.belveno.vazels.query.solver.QuerySolverFactoryImpl;
import uk.ac.belveno.vazels.time.DummyTimeService;

public class QueryRulesTest {
	private static Value value(double d) {
		return Value.newBuilder().setDoubleValue(d).build();
	}

	private static Workload.Query.Builder query(String name, AggregationFunction function) {
		return Workload.Query.newBuilder().setReferenceName(name).setAggregationFunction(function);
	}

	/**
	 * Inserts every value under the same key, title t and actor a, at time 0, then solves at time
	 * 0.
	 */
	private static double solve(Workload.Query query, double... values) {
		QuerySolver solver = new QuerySolverFactoryImpl().createQuerySolver(query);
		for (double v : values)
			solver.insert(new LocalSnapshotSelectorKey("t", "a"), value(v), 0);
		return solver.solve(0).getDoubleValue();
	}

	@Test
	public void eachAggregationFunctionAndTrackCount() {
		// Indexed by each function's proto number, not by the order of values(), so it needs one
		// entry per number; each result is over the inputs 2 and 4.
		double[] expected = { 6, 8, 2, 4, 3, 2, 4 };
		// Without a track count, both 2 and 4 count. The case below keeps only 2 and 3 of 1, 2, 3,
		// so SUM gives 5.
		for (AggregationFunction function : AggregationFunction.values())
			assertEquals(function.toString(), expected[function.getNumber()],
					solve(query("q", function).addLocalSnapshotSelector(Workload.LocalSnapshotSelector.newBuilder().setTitle("t")).build(), 2, 4), 0);
		// only the last two values of each key are kept
		assertEquals(5, solve(query("q", AggregationFunction.SUM).setTrackCount(2)
				.addLocalSnapshotSelector(Workload.LocalSnapshotSelector.newBuilder().setTitle("t")).build(), 1, 2, 3), 0);
	}

	@Test
	public void selectorsAcceptOnlyTheirKeys() {
		// One selector of each kind: the local snapshot one names title and actor, and the remote
		// one names a query id and group rank but no host rank.
		QuerySolver solver = new QuerySolverFactoryImpl().createQuerySolver(query("q", AggregationFunction.COUNT)
				.addLocalSnapshotSelector(Workload.LocalSnapshotSelector.newBuilder().setTitle("t").setActor("a"))
				.addRemoteQuerySelector(Workload.RemoteQuerySelector.newBuilder().setRemoteQueryId("r").setGroupRank(1))
				.addLocalQuerySelector(Workload.LocalQuerySelector.newBuilder().setLocalQueryId("l")).build());
		assertTrue(solver.insert(new LocalSnapshotSelectorKey("t", "a"), value(1), 0));
		assertFalse(solver.insert(new LocalSnapshotSelectorKey("t", "b"), value(1), 0));
		assertFalse(solver.insert(new LocalSnapshotSelectorKey("u", "a"), value(1), 0));
		// Any host rank passes when the selector sets none, so host 5 of group 1 is accepted.
		assertTrue(solver.insert(new RemoteQuerySelectorKey("r", 1, 5), value(1), 0));
		assertFalse(solver.insert(new RemoteQuerySelectorKey("r", 2, 0), value(1), 0));
		assertFalse(solver.insert(new RemoteQuerySelectorKey("s", 1, 0), value(1), 0));
		assertTrue(solver.insert(new LocalQuerySelectorKey("l"), value(1), 0));
		assertFalse(solver.insert(new LocalQuerySelectorKey("m"), value(1), 0));
		// COUNT sees one value from each of the three accepted inserts; refused keys add nothing.
		assertEquals(3, solver.solve(0).getDoubleValue(), 0);
	}

	@Test
	public void solvedValueFeedsDependentQueriesAlarmsAndPublication() {
		List<String> published = new LinkedList<>();
		// Records each publishQuery as name=value; add returns true, so the && false makes the
		// call return false. Every other method returns null.
		PubSubService pubSub = (PubSubService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PubSubService.class },
				(proxy, method, args) -> method.getName().equals("publishQuery") ? published.add(args[0] + "=" + ((Value) args[1]).getDoubleValue()) && false : null);
		OutputManager output = (OutputManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OutputManager.class },
				(proxy, method, args) -> null);
		WriteableQueryManager queries = QueryManagerImpl.createQueryManager(pubSub, output, new DummyTimeService(),
				FileBasedConfigurationManager.createCfgManager(new DummyTimeService(), Configuration.TestConfiguration.newBuilder()
						.setTopology(Configuration.Topology.newBuilder().setCcAddress("").setSelfGroupRank(1).setSelfHostRank(0)).build()),
				new SimpleLog("queries"));
		// load sums snapshots titled t; max_load takes the maximum of load's values, so it depends
		// on load.
		queries.addQuery(query("load", AggregationFunction.SUM)
				.addLocalSnapshotSelector(Workload.LocalSnapshotSelector.newBuilder().setTitle("t")).build());
		queries.addQuery(query("max_load", AggregationFunction.MAX)
				.addLocalQuerySelector(Workload.LocalQuerySelector.newBuilder().setLocalQueryId("load")).build());
		List<String> alarms = new LinkedList<>();
		queries.addAlarm("max_load", (name, v) -> alarms.add(name + "=" + v.getDoubleValue()));

		// Two snapshots, 2 then 3, under the same key: load becomes 2, then 2+3=5, and max_load
		// follows with 2, then 5.
		queries.notifySnapshot("t", Output.Snapshot.newBuilder().setTimestamp(0).setActor("a").setValue(value(2)).build());
		queries.notifySnapshot("t", Output.Snapshot.newBuilder().setTimestamp(0).setActor("a").setValue(value(3)).build());

		assertEquals(5, queries.getValue("max_load").getDoubleValue(), 0);
		// The alarm fires on each new max_load value, once per snapshot.
		assertEquals(List.of("max_load=2.0", "max_load=5.0"), alarms);
		// Each snapshot publishes load before max_load, so a dependent query is solved and
		// published after the value it depends on.
		assertEquals(List.of("load=2.0", "max_load=2.0", "load=5.0", "max_load=5.0"), published);
	}
}
