package uk.ac.belveno.vazels.example;

import java.util.Map;

import uk.ac.belveno.vazels.actor.Actor;
import uk.ac.belveno.vazels.actor.SnapshotWriter;
import uk.ac.belveno.vazels.api.proto.Actor.Value;

/**
 * Records the session's "load" as a snapshot titled "load" and counts its invocations in the
 * session's "count".
 */
public class LoadActor implements Actor {
    @Override
    public boolean invoke(SnapshotWriter snapshotWriter, Map<String, Value> input) {
        // With no "load" in the session the snapshot records 0.
        Value load = input.getOrDefault("load", Value.newBuilder().setDoubleValue(0).build());
        snapshotWriter.writeSnaphot("load", load);
        double count = input.containsKey("count") ? input.get("count").getDoubleValue() : 0;
        // Writing into input is how count returns to the session: the first call gives 1.
        input.put("count", Value.newBuilder().setDoubleValue(count + 1).build());
        return true;
    }
}
