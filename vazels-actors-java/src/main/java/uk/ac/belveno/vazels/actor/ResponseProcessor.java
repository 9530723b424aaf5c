/*
 * Sink for outgoing messages, which callers pass as a builder rather than a built message.
 */
package uk.ac.belveno.vazels.actor;

import java.io.IOException;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public interface ResponseProcessor {
  void writeResponse(ActorMessage.Builder builder) throws IOException;
}
