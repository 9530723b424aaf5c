/*
 * Counts inserts minus removes, ignoring the values themselves, and reports that count as a double
 * value.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class CountAggregationEngine implements AggregationEngine {
    private int count= 0;

    @Override
    public Value getAggregatedValue() {
        return EngineUtil.buildValue(count);
    }

    @Override
    public void insert(Value value) {
        count++;
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        count--;
    }
}
