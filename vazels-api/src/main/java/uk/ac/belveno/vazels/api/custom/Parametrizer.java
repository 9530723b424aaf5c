/*
 * Callback handed a workload actor, a map of named Actor values and the environment, returning a
 * boolean.
 */
package uk.ac.belveno.vazels.api.custom;

import java.util.Map;

import uk.ac.belveno.vazels.api.VazelEnvironment;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;

public interface Parametrizer {
    boolean parametrize(Workload.Actor actor, Map<String, Actor.Value> values, VazelEnvironment environment);
}
