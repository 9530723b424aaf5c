/*
 * Running product starting at 1. Zero and missing values are skipped on insert and remove alike.
 * Inserting 3, 0 and 4 gives 12, and removing 3 divides back to 4 without ever dividing by zero.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class MultAggregationEngine implements AggregationEngine {
    private double result= 1;

    @Override
    public Value getAggregatedValue() {
        return EngineUtil.buildValue(result);
    }

    @Override
    public void insert(Value value) {
        double doubleValue= EngineUtil.getDoubleValue(value);
        if (doubleValue != 0) {
            result*= doubleValue;
        }
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        double doubleValue= EngineUtil.getDoubleValue(value);
        if (doubleValue != 0) {
            result/= doubleValue;
        }
    }
}
