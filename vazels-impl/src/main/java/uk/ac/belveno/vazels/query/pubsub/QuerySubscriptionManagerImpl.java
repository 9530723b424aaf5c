package uk.ac.belveno.vazels.query.pubsub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.ac.belveno.vazels.api.PubSubService;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.query.entry.QueryEntry;

/**
 * Reference-counts remote query subscriptions so the pub-sub service sees one subscribe per id
 * while any local query needs it. The map is not synchronised.
 */
public class QuerySubscriptionManagerImpl implements QuerySubscriptionManager {

    private final PubSubService pubSubService;
    private final PubSubService.QuerySubscriber querySubscriber;
    private final Map<String, Integer> pubSubSubscriptions = new HashMap<>();

    public QuerySubscriptionManagerImpl(PubSubService pubSubService, PubSubService.QuerySubscriber querySubscriber) {
        this.pubSubService = pubSubService;
        this.querySubscriber = querySubscriber;
    }

    /**
     * A query listing the same remote id twice counts it once, as the returned set holds it once.
     */
    public Set<String> addSubscriptionsFor(Workload.Query query) {
        Set<String> remoteQuerySubscriptions = new HashSet<String>();
        for (Workload.RemoteQuerySelector selector : query.getRemoteQuerySelectorList()) {
            String remoteQueryId = selector.getRemoteQueryId();

            // start counting at zero for a query seen for the first time
            if (!pubSubSubscriptions.containsKey(remoteQueryId)) {
                pubSubSubscriptions.put(remoteQueryId, 0);
            }

            int subscriptionCount = pubSubSubscriptions.get(remoteQueryId);

            // establish new subscription if subscriptionCount is 0
            if (subscriptionCount == 0) { 
                pubSubService.subscribeForQuery(remoteQueryId, querySubscriber);
            }

            // increment subscription count, once per query
            if (remoteQuerySubscriptions.add(remoteQueryId)) {
                pubSubSubscriptions.put(remoteQueryId, subscriptionCount + 1);
            }
        }
        return remoteQuerySubscriptions;
    }

    public void removeSubscriptionsFor(QueryEntry entry) {
        // A count of 1 means this removal is the last user, so the service is unsubscribed. Ids
        // with no count are skipped, and a count already at 0 goes negative.
        for (String remoteQueryId : entry.remoteQuerySubscriptions) {
            Integer subscriptionCount = pubSubSubscriptions.get(remoteQueryId);

            if (subscriptionCount != null) {
                // check if there are other subscriptions to the same query
                // unsubscribe if the last one is being removed
                if (subscriptionCount == 1) {
                    pubSubService.unsubscribeForQuery(remoteQueryId, querySubscriber);
                }
                pubSubSubscriptions.put(remoteQueryId, subscriptionCount - 1);
            }
        }
    }

}
