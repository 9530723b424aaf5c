/*
 * Keeps a running mean as a sum and a count. Inserting 2 and 4 gives 6/2 = 3, removing 4 then
 * gives 2, and an empty engine reports 0.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class AvgAggregationEngine implements AggregationEngine {
    private double sum;
    private int count= 0;

    @Override
    public Value getAggregatedValue() {
        return count != 0
            ? EngineUtil.buildValue(sum/count)
            : EngineUtil.buildValue(0);
    }

    @Override
    public void insert(Value value) {
        sum+= EngineUtil.getDoubleValue(value);
        count++;
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        sum-= EngineUtil.getDoubleValue(value);
        count--;
    }
}
