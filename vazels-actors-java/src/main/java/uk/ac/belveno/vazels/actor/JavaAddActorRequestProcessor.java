/*
 * Add-actor variant that creates Java actors by class name through ActorInstantiator, which yields
 * null when the class cannot be loaded or constructed.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class JavaAddActorRequestProcessor extends AbstractAddActorRequestProcessor<Actor> {
  public JavaAddActorRequestProcessor(ActorMessage request,
      Map<String, Actor> actors) {
    super(request, actors);
  }

  @Override
  protected Actor createActor(String actorClass) {
    return ActorInstantiator.instantiateActor(actorClass);
  }
}
