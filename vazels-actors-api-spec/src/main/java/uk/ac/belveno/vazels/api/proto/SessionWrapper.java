/*
 * Converts an invocation session builder's repeated key/value entries to a map and writes a map
 * back as entries.
 */
package uk.ac.belveno.vazels.api.proto;

import java.util.HashMap;
import java.util.Map;

public class SessionWrapper {
    public static Map<String,Actor.Value> wrap(Actor.InvocationSession.Builder session){
        var values = new HashMap<String,Actor.Value>();
        // A repeated key overwrites its earlier entry, so the last one wins.
        for(var entry : session.getEntriesList()) values.put(entry.getKey(),entry.getValue());
        return values;
    }
    public static void unwrap(Map<String,Actor.Value> session, Actor.InvocationSession.Builder target){
        // Clearing first makes the builder hold only the map's entries, not old ones too.
        target.clearEntries();
        for(var e : session.entrySet()){
            target.addEntries(Actor.SessionEntry.newBuilder().setKey(e.getKey()).setValue(e.getValue()));
        }
    }
}
