/*
 * Turns a query message into a QuerySolverImpl. It picks an aggregation engine from the query's
 * aggregation function and a filter factory from its optional track count, and builds one selector
 * per remote, local and snapshot selector entry. createQuerySolver is the entry point, and the
 * private helpers each build one part without keeping state, so one factory can serve any number
 * of queries.
 */
package uk.ac.belveno.vazels.query.solver;

import java.util.LinkedList;
import java.util.List;

import uk.ac.belveno.vazels.api.exceptions.UnsolvableQueryException;
import uk.ac.belveno.vazels.api.proto.Workload.LocalQuerySelector;
import uk.ac.belveno.vazels.api.proto.Workload.LocalSnapshotSelector;
import uk.ac.belveno.vazels.api.proto.Workload.Query;
import uk.ac.belveno.vazels.api.proto.Workload.RemoteQuerySelector;
import uk.ac.belveno.vazels.query.engine.AggregationEngine;
import uk.ac.belveno.vazels.query.engine.AvgAggregationEngine;
import uk.ac.belveno.vazels.query.engine.CountAggregationEngine;
import uk.ac.belveno.vazels.query.engine.LastAggregationEngine;
import uk.ac.belveno.vazels.query.engine.MaxAggregationEngine;
import uk.ac.belveno.vazels.query.engine.MinAggregationEngine;
import uk.ac.belveno.vazels.query.engine.MultAggregationEngine;
import uk.ac.belveno.vazels.query.engine.SumAggregationEngine;
import uk.ac.belveno.vazels.query.filter.AllPassFilterFactory;
import uk.ac.belveno.vazels.query.filter.FilterFactoryImpl;
import uk.ac.belveno.vazels.query.select.LocalQuerySelectorImpl;
import uk.ac.belveno.vazels.query.select.LocalSnapshotSelectorImpl;
import uk.ac.belveno.vazels.query.select.RemoteQuerySelectorImpl;
import uk.ac.belveno.vazels.query.select.Selector;

public class QuerySolverFactoryImpl implements QuerySolverFactory {
	
	public QuerySolverFactoryImpl() {
	}
	
	

	@Override
	public QuerySolver createQuerySolver(Query query) throws UnsolvableQueryException {
		// A query with a track count gets a FilterFactoryImpl built with that count, and a query
		// without one gets an AllPassFilterFactory.
		return new QuerySolverImpl(
				createEngine(query),
				query.hasTrackCount() ? new FilterFactoryImpl(query.getTrackCount()) : new AllPassFilterFactory(),
				createSelectors(query));
	}
	
	/**
	 * Selectors are listed remote first, then local query, then local snapshot. A query with no
	 * selector entries yields an empty list, and the solver then accepts no key.
	 */
	private List<Selector> createSelectors(Query query) {
		List<Selector> selectors = new LinkedList<Selector>();
		
		for(RemoteQuerySelector selector : query.getRemoteQuerySelectorList())
			selectors.add(createSelector(selector));
		
		for(LocalQuerySelector selector : query.getLocalQuerySelectorList())
			selectors.add(createSelector(selector));
		
		for(LocalSnapshotSelector selector : query.getLocalSnapshotSelectorList())
			selectors.add(createSelector(selector));
		
		return selectors;
	}

	private Selector createSelector(LocalSnapshotSelector selector) {
		return new LocalSnapshotSelectorImpl(selector);
	}

	private Selector createSelector(LocalQuerySelector selector) {
		return new LocalQuerySelectorImpl(selector);
	}

	private Selector createSelector(RemoteQuerySelector selector) {
		return new RemoteQuerySelectorImpl(selector);
	}
	
	/**
	 * Each call returns a fresh engine, so solvers never share aggregation state.
	 */
	private AggregationEngine createEngine(Query query) {
		switch(query.getAggregationFunction()) {
		case SUM:
			return new SumAggregationEngine();
		case MULT:
			return new MultAggregationEngine();
		case MIN:
			return new MinAggregationEngine();
		case MAX:
			return new MaxAggregationEngine();
		case AVG:
			return new AvgAggregationEngine();
		case COUNT:
			return new CountAggregationEngine();
		case LAST:
			return new LastAggregationEngine();
		// Any function not listed above makes creation fail with UnsolvableQueryException instead
		// of building a solver.
		default:
			throw new UnsolvableQueryException();
		}
	}
	
}
