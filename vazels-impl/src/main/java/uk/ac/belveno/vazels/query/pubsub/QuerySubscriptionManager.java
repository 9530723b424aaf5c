/*
 * Adds a query's remote query subscriptions, returning their ids, and removes those recorded on a
 * query entry.
 */
package uk.ac.belveno.vazels.query.pubsub;

import java.util.Set;

import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.query.entry.QueryEntry;

public interface QuerySubscriptionManager {

  Set<String> addSubscriptionsFor(Workload.Query query);
  void removeSubscriptionsFor(QueryEntry entry);

}
