/*
 * Add-actor variant for shell actors, where the class string is kept as a script path and is not
 * checked for existence.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class ShellAddActorRequestProcessor extends AbstractAddActorRequestProcessor<File> {
  public ShellAddActorRequestProcessor(ActorMessage request,
      Map<String, File> actors) {
    super(request, actors);
  }

  @Override
  protected File createActor(String actorClass) {
    return new File(actorClass);
  }
}
