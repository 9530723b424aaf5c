/*
 * Running minimum starting from Double.MAX_VALUE, which an empty engine reports. A value without a
 * double field is read as that same ceiling, so it changes nothing, and remove has no effect.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class MinAggregationEngine implements AggregationEngine {
    private double result= Double.MAX_VALUE;

    @Override
    public Value getAggregatedValue() {
        return EngineUtil.buildValue(result);
    }

    @Override
    public void insert(Value value) {
        result= Math.min(result,
                EngineUtil.getDoubleValue(value, Double.MAX_VALUE));
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        // cannot be supported
    }
}
