/*
 * Has-actor check for shell actors, where the class string is treated as a path and counts as
 * present only when it names a regular file.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class ShellHasActorRequestProcessor extends AbstractHasActorRequestProcessor {
  public ShellHasActorRequestProcessor(ActorMessage request,
      ResponseProcessor processor) {
    super(request, processor);
  }

  @Override
  protected boolean hasActor(String actorClass) throws Exception {
    return new File(actorClass).isFile();
  }
}
