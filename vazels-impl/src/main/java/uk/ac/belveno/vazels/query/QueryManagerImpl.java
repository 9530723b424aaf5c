/*
 * Keeps one solver per named query and routes each incoming value into every solver: remote query
 * results, local output snapshots and the results of other local queries. When a solver accepts a
 * value and yields a result, that result goes to the query's alarm listeners and is published
 * through the pub/sub service. It is then fed back into all solvers under a local query key, so
 * queries can build on other queries. The static factory wires the parts, wraps the instance in a
 * read-write lock proxy and registers that proxy as the output manager's observer.
 */
package uk.ac.belveno.vazels.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.PubSubService.Sender;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.VazelEnvironment;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.api.proto.Output.Snapshot;
import uk.ac.belveno.vazels.api.proto.Workload.LocalSnapshotSelector;
import uk.ac.belveno.vazels.api.proto.Workload.Query;
import uk.ac.belveno.vazels.common.proxy.ReadWriteLockProxy;
import uk.ac.belveno.vazels.query.entry.QueryEntry;
import uk.ac.belveno.vazels.query.env.VazelEnvironmentImpl;
import uk.ac.belveno.vazels.query.key.LocalQuerySelectorKey;
import uk.ac.belveno.vazels.query.key.LocalSnapshotSelectorKey;
import uk.ac.belveno.vazels.query.key.RemoteQuerySelectorKey;
import uk.ac.belveno.vazels.query.key.SelectorKey;
import uk.ac.belveno.vazels.query.pubsub.QuerySubscriptionManager;
import uk.ac.belveno.vazels.query.pubsub.QuerySubscriptionManagerFactory;
import uk.ac.belveno.vazels.query.pubsub.QuerySubscriptionManagerFactoryImpl;
import uk.ac.belveno.vazels.query.solver.QuerySolver;
import uk.ac.belveno.vazels.query.solver.QuerySolverFactory;
import uk.ac.belveno.vazels.query.solver.QuerySolverFactoryImpl;

public class QueryManagerImpl implements WriteableQueryManager {
    // query entries (solver, subscriptions, alarms) by reference name
    private final Map<String, QueryEntry> queries= new HashMap<>();

    private final QuerySubscriptionManager subscriptionManager;
    private final QuerySolverFactory querySolverFactory;
    private final PubSubService pubSubService;
    private final OutputManager outputManager;
    private final VazelEnvironment environment;

    QueryManagerImpl(QuerySubscriptionManagerFactory subscriptionManagerFactory,
            QuerySolverFactory querySolverFactory, PubSubService pubSubService,
            OutputManager outputManager, TimeService timeService,
            ConfigurationManager configurationManager, Log log) {
        // The subscription manager and the environment are given this bare instance, not the proxy
        // that createQueryManager returns.
        subscriptionManager= subscriptionManagerFactory.createSubscriptionManager(this);
        this.querySolverFactory= querySolverFactory;
        this.pubSubService= pubSubService;
        this.outputManager= outputManager;
        this.environment= new VazelEnvironmentImpl(configurationManager, this, timeService, log);
    }

    /**
     * Inserts one value into one entry's solver, and re-solves at executionTime only if the solver
     * reports that the insert mattered. A non-null result then triggers the alarms, publishing and
     * a recursive fan-out to all entries.
     */
    private void insertValueToSolver(QueryEntry entry, String referenceName,
            SelectorKey key, Value value, long timestamp,
            long executionTime) {
        Value solvedValue= null;
        // Only insert and solve hold the entry's monitor. Callbacks and the fan-out below run
        // after it is released, so this entry stays unlocked while other entries are updated.
        synchronized(entry) {
            QuerySolver querySolver= entry.querySolver;
            if (querySolver.insert(key, value, timestamp)) {
                solvedValue= querySolver.solve(executionTime);
            }
        }

        if (solvedValue != null) {
            for (AlarmListener listener : entry.alarms) {
                listener.valueChanged(referenceName, solvedValue);
            }
            pubSubService.publishQuery(referenceName, solvedValue,
                    executionTime);
            // The query's own result becomes an input to every solver, this entry's included,
            // keyed by its reference name.
            insertValueToAllSolvers(new LocalQuerySelectorKey(referenceName),
                    solvedValue, executionTime);
        }
    }

    @Override
    public void addQuery(Query query) {
        String referenceName = query.getReferenceName();
        QueryEntry queryEntry= new QueryEntry(
                querySolverFactory.createQuerySolver(query),
                subscriptionManager.addSubscriptionsFor(query));
        // A query with an existing reference name replaces the old entry, and the old entry's
        // alarm listeners are dropped with it.
        queries.put(referenceName, queryEntry);
        // Runs after the put, so results produced while replaying snapshots fan out to a map that
        // already holds the new entry.
        processLocalSnapshots(referenceName, query, queryEntry);
    }

    private void processLocalSnapshots(String referenceName, Query query,
            QueryEntry queryEntry) {
        for (LocalSnapshotSelector selector : query.getLocalSnapshotSelectorList()) {
            String title= selector.getTitle();
            // The iterator may be null for a title with no snapshots, and the loop condition then
            // skips that title.
            Iterator<Snapshot> snapshotIter = outputManager.iterateOver(title);
            while (snapshotIter != null && snapshotIter.hasNext()) {
                Snapshot snapshot= snapshotIter.next();
                // Each replayed snapshot keeps its own timestamp but is solved at a freshly read
                // current time.
                insertValueToSolver(queryEntry, referenceName, new LocalSnapshotSelectorKey(title, snapshot.getActor()), snapshot.getValue(),
                    snapshot.getTimestamp(),
                    getExecutionTime());
            }
        }
    }

    @Override
    public void addAlarm(String referenceName, AlarmListener listener) {
        // A reference name with no entry is ignored without error.
        QueryEntry entry= queries.get(referenceName);
        if (entry != null) {
            entry.alarms.add(listener);
        }
    }

    @Override
    public Value getValue(String referenceName) {
        QueryEntry entry= queries.get(referenceName);
        // Solves afresh at the current time rather than returning the last published result; an
        // unknown name gives null.
        return entry != null
                ? entry.querySolver.solve(getExecutionTime())
                : null;
    }

    @Override
    public void received(String referenceName, Value value,
            long timestamp, Sender sender) {
        // Remote results are keyed by query name plus the sender's group and host rank, so the
        // same query from different hosts stays separate.
        insertValueToAllSolvers(
            new RemoteQuerySelectorKey(referenceName,
                    sender.getGroupRank(), sender.getHostRank()),
            value, timestamp);
    }

    private void insertValueToAllSolvers(SelectorKey key, Value value,
            long timestamp) {
        // The time is read once and shared by every entry in this round, so all solvers are solved
        // at the same time.
        long executionTime = getExecutionTime();
        for (Map.Entry<String, QueryEntry> entry : queries.entrySet()) {
            insertValueToSolver(entry.getValue(), entry.getKey(),
                    key, value, timestamp, executionTime);
        }
    }

    @Override
    public void notifySnapshot(String referenceName, Snapshot snapshot) {
        // Local snapshots are keyed by title and actor, the same key shape addQuery uses when it
        // replays snapshots.
        insertValueToAllSolvers(
                new LocalSnapshotSelectorKey(referenceName, snapshot.getActor()), snapshot.getValue(),
                snapshot.getTimestamp());
    }

    private long getExecutionTime() {
        return environment.getCurrentTime();
    }

    @Override
    public Set<String> getAllTrackedQueries() {
        // Read-only view backed by the map, so it also shows queries added later.
        return Collections.unmodifiableSet(queries.keySet());
    }

    public static WriteableQueryManager createQueryManager(
            PubSubService pubSubService, OutputManager outputManager,
            TimeService timeService, ConfigurationManager configurationManager,
            Log log) {
        QuerySubscriptionManagerFactoryImpl subscriptionManagerFactory =
                new QuerySubscriptionManagerFactoryImpl(pubSubService);
        QuerySolverFactoryImpl querySolverFactory=
                new QuerySolverFactoryImpl();
        // The observer registered below is this proxy, so snapshot notifications reach the
        // instance through it rather than directly.
        WriteableQueryManager queryManager= (WriteableQueryManager) ReadWriteLockProxy.newInstance(
            new QueryManagerImpl(subscriptionManagerFactory, querySolverFactory,
                pubSubService, outputManager, timeService, configurationManager,
                log));
        outputManager.setObserver(queryManager);
        return queryManager;
    }
}
