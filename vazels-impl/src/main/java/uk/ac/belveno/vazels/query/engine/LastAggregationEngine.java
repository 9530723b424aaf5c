/*
 * Reports a copy of the most recently inserted value, or 0.0 before any insert. Remove has no
 * effect, so a withdrawn value still counts as the last one.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class LastAggregationEngine implements AggregationEngine {
    private Value value;

    @Override
    public Value getAggregatedValue() {
        return value != null ? value : EngineUtil.buildValue(0.0);
    }

    @Override
    public void insert(Value value) {
        this.value= Value.newBuilder(value).build();
    }

    @Override
    public void remove(Value value) throws UnsupportedOperationException {
        // cannot be supported
    }
}
