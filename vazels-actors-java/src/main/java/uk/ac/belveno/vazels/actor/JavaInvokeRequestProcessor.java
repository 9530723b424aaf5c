/*
 * Invokes a stored Java actor, giving it a fresh snapshot writer tagged with the actor's name.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class JavaInvokeRequestProcessor extends AbstractInvokeRequestProcessor {
  private final Map<String, Actor> actors;
  private final SnapshotWriterFactory factory;

  public JavaInvokeRequestProcessor(ActorMessage request,
      ResponseProcessor processor, Map<String, Actor> actors,
      SnapshotWriterFactory factory) {
    super(request, processor);
    this.actors = actors;
    this.factory = factory;
  }

  @Override
  protected boolean doInvoke(String actorName, Map<String, Value> variables)
      throws Exception {
    // For an unknown name, get returns null and the call throws NullPointerException, which the
    // base class reports as an unsuccessful invocation.
    return actors.get(actorName).invoke(
        factory.createSnapshotWriter(actorName), variables);
  }
}
