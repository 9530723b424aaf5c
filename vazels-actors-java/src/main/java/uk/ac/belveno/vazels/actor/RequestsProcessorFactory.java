/*
 * Turns one decoded request into a task for the request thread pool.
 */
package uk.ac.belveno.vazels.actor;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public interface RequestsProcessorFactory {
  Runnable createRequestProcessor(ActorMessage request);
}
