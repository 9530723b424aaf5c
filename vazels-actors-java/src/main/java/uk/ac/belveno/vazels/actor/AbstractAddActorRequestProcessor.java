/*
 * Handles an add-actor request by decoding its content, building an actor from the requested class
 * string through the subclass hook, and storing it under the requested name in a map shared with
 * other processors. No response is written.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.AddActorContent;

public abstract class AbstractAddActorRequestProcessor<T> extends AbstractRequestProcessor {
  private final Map<String, T> actors;

  public AbstractAddActorRequestProcessor(ActorMessage request,
      Map<String, T> actors) {
    super(request);
    this.actors = actors;
  }

  protected abstract T createActor(String actorClass) throws Exception;

  @Override
  protected void doRun() throws Exception {
    AddActorContent content = AddActorContent.parseFrom(request.getContent());
    // A repeated name replaces the earlier entry.
    actors.put(content.getActorName(),
        createActor(content.getActorClass()));
  }
}
