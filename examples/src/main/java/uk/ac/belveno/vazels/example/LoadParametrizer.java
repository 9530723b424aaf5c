package uk.ac.belveno.vazels.example;

import java.util.Map;

import uk.ac.belveno.vazels.api.VazelEnvironment;
import uk.ac.belveno.vazels.api.custom.Parametrizer;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.api.proto.Workload;

/**
 * Sets the session's "load" to the property "load" (1 when unset), times the number in the
 * configuration resource "factor" when there is one.
 */
public class LoadParametrizer implements Parametrizer {
    @Override
    public boolean parametrize(Workload.Actor actor, Map<String, Value> values, VazelEnvironment environment) {
        String property = environment.getConfigurationManager().getProperty("load");
        // A property that is not a number throws here, outside the try below.
        double load = property == null ? 1 : Double.parseDouble(property);
        try {
            // Unused bytes stay zero; trim removes them along with whitespace, so "3" gives 3, and
            // load 5 becomes 15.
            byte[] factor = new byte[64];
            Pipe pipe = new Pipe();
            pipe.setSink(factor);
            environment.getConfigurationManager().getResource("factor", null, pipe);
            load *= Double.parseDouble(new String(factor).trim());
        } catch (Exception noFactor) {
            // no resource "factor": the load stays as it is
        }
        values.put("load", Value.newBuilder().setDoubleValue(load).build());
        return true;
    }
}
