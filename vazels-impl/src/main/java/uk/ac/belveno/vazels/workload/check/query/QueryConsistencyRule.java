/*
 * Checks the queries of a workload against the current topology and against each other's settings,
 * adding a message for each problem found. Only an invalid track count makes add return false. The
 * other checks only add messages, so those queries are still accepted. Every query of the workload
 * is staged in pending no matter what the checks find, and commitLast hands all of them to the
 * query manager.
 */
package uk.ac.belveno.vazels.workload.check.query;

import static uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction.LAST;
import static uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction.MAX;
import static uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction.MIN;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Configuration.Topology;
import uk.ac.belveno.vazels.api.proto.Workload.AggregationFunction;
import uk.ac.belveno.vazels.api.proto.Workload.Query;
import uk.ac.belveno.vazels.api.proto.Workload.RemoteQuerySelector;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;

public class QueryConsistencyRule implements ConsistencyRule {

	private final ConfigurationManager manager;
	private final WriteableQueryManager queryManager;

	public QueryConsistencyRule(ConfigurationManager manager, WriteableQueryManager queryManager) {
		this.manager = manager;
		this.queryManager = queryManager;
	}

	/**
	 * Queries from the most recent add, waiting for commitLast.
	 */
	private final List<Query> pending = new LinkedList<>();

	@Override
	public boolean add(List<String> errors, WorkloadDefinition workload) {
		// Cleared first so queries from an earlier workload are not committed twice.
		pending.clear();
		pending.addAll(workload.getQueryList());
		boolean success = true;
		for (final Query query: workload.getQueryList()){
			checkRestrictedAggregationFunction(errors, query);
			// The success flag is threaded through this check only, so a bad selector or a
			// restricted aggregation function adds a message but still returns true.
			success = checkInvalidTrackCount(errors, success, query);
			checkHasSelectors(errors, query);
			checkValidGroupAndHostRank(errors, query);
		}
		return success;
	}

	private void checkValidGroupAndHostRank(List<String> errors, Query query) {
		// A fresh topology copy is taken for each query and shared by all of that query's remote
		// selectors.
		final Topology topology = manager.getTopologyCopy();
		for (final RemoteQuerySelector remoteSelector: query.getRemoteQuerySelectorList()) {
			boolean valid = true;
			// Group ranks must be at least 1 and below the group count, so group 0 is rejected; host
			// ranks count from 0.
			valid = valid && (!remoteSelector.hasGroupRank() || (remoteSelector.getGroupRank() > 0 && remoteSelector.getGroupRank() < topology.getGroupCount()));
			// Because of the short-circuit, the host rank is checked only when the group rank
			// passed, so getGroup is never called with a group rank out of range. The host rank is
			// compared with the host address count of the group at getGroupRank, whether or not a
			// group rank was set.
			valid = valid && (!remoteSelector.hasHostRank() || (remoteSelector.getHostRank() >= 0 && remoteSelector.getHostRank() < topology.getGroup(remoteSelector.getGroupRank()).getHostAddressCount()));
			if (!valid) {
				errors.add(MessageFormat.format("Invalid remote query selector {0} in query {1}", remoteSelector, query));
			}
		}
	}

	private void checkHasSelectors(List<String> errors, Query query) {
		// Only a query whose three selector lists are all empty is reported.
		if (query.getLocalSnapshotSelectorList().isEmpty() && query.getRemoteQuerySelectorList().isEmpty() && query.getLocalQuerySelectorList().isEmpty()) {
			errors.add(MessageFormat.format("Query {0} has no selectors.", query));
		}
	}

	private boolean checkInvalidTrackCount(List<String> errors, boolean success, Query query) {
		// An unset track count passes; a set value of 0 or below fails, for example 0 gives
		// "invalid track count - 0".
		if (query.hasTrackCount() && query.getTrackCount() <= 0) {
			success = false;
			errors.add(MessageFormat.format("Query {0} has invalid track count - {1}", query, query.getTrackCount()));
		}
		return success;
	}

	/**
	 * Aggregation functions for which a track count is reported as ignored.
	 */
	private static final List<AggregationFunction> restricted = Arrays.asList(MIN, MAX, LAST);

	private void checkRestrictedAggregationFunction(List<String> errors, Query query) {
		final AggregationFunction aggFunction = query.getAggregationFunction();
		// For example, a query with MAX and track count 5 gets this message but is still accepted
		// and committed.
		if (query.hasTrackCount() && restricted.contains(aggFunction)) {
			errors.add(MessageFormat.format("Query {0} has incompatible track count with aggregation function {1}; track count will be ignored", query, aggFunction));
		}
	}

	@Override
	public void commitLast() {
		// Adds every query of the last workload, even when add reported errors for it.
		for (final Query query : pending) {
			queryManager.addQuery(query);
		}
	}

}
