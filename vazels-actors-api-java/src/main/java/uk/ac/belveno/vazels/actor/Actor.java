package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

/**
 * Functional interface of how user's actor methods are called
 */
public interface Actor {

    /**
     * Takes named input values; any exception may propagate, so callers must handle it.
     */
    boolean invoke(SnapshotWriter snapshotWriter, Map<String, Value> input) throws Exception;
}
