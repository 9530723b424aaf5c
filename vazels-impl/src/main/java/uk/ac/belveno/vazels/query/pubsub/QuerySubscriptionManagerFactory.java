/*
 * Builds a subscription manager bound to one given query subscriber.
 */
package uk.ac.belveno.vazels.query.pubsub;

import uk.ac.belveno.vazels.api.PubSubService;

public interface QuerySubscriptionManagerFactory {

  QuerySubscriptionManager createSubscriptionManager(PubSubService.QuerySubscriber subscriber);

}
