/*
 * Has-actor check for Java actors, where a class counts as present when it can be instantiated, so
 * each check builds and discards one instance.
 */
package uk.ac.belveno.vazels.actor;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class JavaHasActorRequestProcessor extends AbstractHasActorRequestProcessor {
  public JavaHasActorRequestProcessor(ActorMessage request,
      ResponseProcessor processor) {
    super(request, processor);
  }

  @Override
  protected boolean hasActor(String actorClass) throws Exception {
    return ActorInstantiator.instantiateActor(actorClass) != null;
  }
}
