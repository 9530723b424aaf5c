/*
 * Looks up a named Actor.Value and lists every tracked query name.
 */
package uk.ac.belveno.vazels.api;

import java.util.Set;

import uk.ac.belveno.vazels.api.proto.Actor;

public interface QueryManager {
    Actor.Value    getValue(String name);
    Set<String>    getAllTrackedQueries();
}
