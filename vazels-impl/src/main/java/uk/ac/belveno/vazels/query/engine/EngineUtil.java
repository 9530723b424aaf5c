/*
 * Reads a value's double field, falling back to a default when the field is absent (0.0 unless
 * another default is given), and wraps a double back into a value.
 */
package uk.ac.belveno.vazels.query.engine;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class EngineUtil {
    public static double getDoubleValue(Value value) {
        return getDoubleValue(value, 0.0);
    }

    public static double getDoubleValue(Value value, double defaultValue) {
        return value.hasDoubleValue() ? value.getDoubleValue() : defaultValue;
    }

    public static Value buildValue(double value) {
        return Value.newBuilder().setDoubleValue(value).build();
    }
}
