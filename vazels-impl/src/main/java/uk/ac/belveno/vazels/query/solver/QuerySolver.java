package uk.ac.belveno.vazels.query.solver;

import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.query.key.SelectorKey;

/**
 * Accumulates values routed by selector key and aggregates them, dropping values that their
 * filters release.
 */
public interface QuerySolver {
	boolean insert(SelectorKey key, Value value, long timestamp);
	Value solve(long currentTime);
}
