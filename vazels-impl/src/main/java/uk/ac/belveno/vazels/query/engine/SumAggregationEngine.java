/*
 * Running sum, where remove subtracts what insert added. A value without a double field counts as
 * 0, and an empty engine reports 0.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class SumAggregationEngine implements AggregationEngine {
    private double result= 0;

    @Override
    public Value getAggregatedValue() {
        return EngineUtil.buildValue(result);
    }

    @Override
    public void insert(Value value) {
        result+= EngineUtil.getDoubleValue(value);
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        result-= EngineUtil.getDoubleValue(value);
    }
}
