/*
 * Shares one PubSubService across every manager it creates, while each call builds a fresh
 * QuerySubscriptionManagerImpl with its own subscriber and its own subscription counts.
 */
package uk.ac.belveno.vazels.query.pubsub;

import uk.ac.belveno.vazels.api.PubSubService;

public class QuerySubscriptionManagerFactoryImpl implements QuerySubscriptionManagerFactory {

  private final PubSubService pubSubService;

  public QuerySubscriptionManagerFactoryImpl(PubSubService pubSubService) {
    this.pubSubService = pubSubService;
  }

  public QuerySubscriptionManager createSubscriptionManager(PubSubService.QuerySubscriber subscriber) {
    return new QuerySubscriptionManagerImpl(pubSubService, subscriber);
  }

}
