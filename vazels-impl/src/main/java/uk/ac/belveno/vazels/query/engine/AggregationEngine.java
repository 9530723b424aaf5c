/*
 * A running aggregate over a stream of values that can be added and withdrawn.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public interface AggregationEngine {
    void insert(Value value);
    void remove(Value value);
    Value getAggregatedValue();
}
