/*
 * Holds one query's state for the query manager: its solver, the alarm listeners added after
 * creation, and the names of the remote queries it subscribed to.
 */
package uk.ac.belveno.vazels.query.entry;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import uk.ac.belveno.vazels.api.WriteableQueryManager.AlarmListener;
import uk.ac.belveno.vazels.query.solver.QuerySolver;

public class QueryEntry {
    public final QuerySolver querySolver;
    public final List<AlarmListener> alarms= new LinkedList<>();
    public final Set<String> remoteQuerySubscriptions;

    public QueryEntry(QuerySolver querySolver, Set<String> remoteQuerySubscriptions) {
        this.querySolver= querySolver;
        // Wraps rather than copies, so the set is read-only through this field but still reflects
        // changes to the caller's set.
        this.remoteQuerySubscriptions= Collections.unmodifiableSet(remoteQuerySubscriptions);
    }
}
