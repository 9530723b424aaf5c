/*
 * Feeds each value whose key a selector accepts into one aggregation engine, and gives each key
 * its own filter that holds one ticket per value. solve drains every filter of its expired
 * tickets, removes their values from the engine and then returns the aggregate.
 */
package uk.ac.belveno.vazels.query.solver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.query.engine.AggregationEngine;
import uk.ac.belveno.vazels.query.filter.Filter;
import uk.ac.belveno.vazels.query.filter.Filter.Ticket;
import uk.ac.belveno.vazels.query.filter.FilterFactory;
import uk.ac.belveno.vazels.query.key.SelectorKey;
import uk.ac.belveno.vazels.query.select.Selector;

public class QuerySolverImpl implements QuerySolver {
	
	private final AggregationEngine engine;
	private final FilterFactory filterFactory;
	private final Map<SelectorKey, Filter> filters = new HashMap<SelectorKey, Filter>();
	private final List<Selector> selectors;
	

	public QuerySolverImpl(AggregationEngine engine, FilterFactory filterFactory, List<Selector> selectors) {
		this.engine = engine;
		this.filterFactory = filterFactory;
		this.selectors = selectors;
	}
	
	@Override
	public boolean insert(SelectorKey key, Value value, long timestamp) {
		// The first accepting selector ends the loop, so a value is inserted once even when
		// several selectors accept its key.
		for(Selector selector : selectors) {
			if(selector.accept(key)) {
				engine.insert(value);
				
				// The first accepted value for a key creates that key's filter.
				if(!filters.containsKey(key))
					filters.put(key, filterFactory.createFilter());
				
				filters.get(key).add(new TicketImpl(value), timestamp);
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public Value solve(long currentTime) {
		
		// TicketImpl keeps object identity for equality, so two tickets holding equal values stay
		// distinct and each one is removed once.
		Set<Ticket> expiredTickets = new HashSet<Filter.Ticket>();
		
		for(Filter filter : filters.values()) {
			Ticket nextExpired = filter.getNextExpired(currentTime);
			while(nextExpired != null) {
				expiredTickets.add(nextExpired);
				nextExpired = filter.getNextExpired(currentTime);
			}
		}
		
		for(Ticket expiredTicket : expiredTickets) {
			engine.remove(expiredTicket.getValue());
		}
		
		return engine.getAggregatedValue();
	}
	
}
