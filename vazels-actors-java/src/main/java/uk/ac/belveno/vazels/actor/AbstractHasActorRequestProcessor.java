/*
 * Answers a has-actor request by checking the decoded class string through the subclass hook and
 * writing the boolean back as a HAS_ACTOR_RESPONSE that carries the request's id, so the caller
 * can match the reply to its request. An exception from the check is printed and reported as
 * false, so a reply is still written.
 */
package uk.ac.belveno.vazels.actor;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.Code;
import uk.ac.belveno.vazels.api.proto.Actor.HasActorContent;
import uk.ac.belveno.vazels.api.proto.Actor.HasActorResponseContent;

public abstract class AbstractHasActorRequestProcessor extends AbstractRequestProcessor {
  private final ResponseProcessor processor;

  public AbstractHasActorRequestProcessor(ActorMessage request,
      ResponseProcessor processor) {
    super(request);
    this.processor = processor;
  }

  @Override
  protected void doRun() throws Exception {
    HasActorContent content = HasActorContent.parseFrom(request.getContent());
    ActorMessage.Builder builder = ActorMessage.newBuilder();
    builder.setCode(Code.HAS_ACTOR_RESPONSE);
    builder.setRequestId(request.getRequestId());
    builder.setContent(HasActorResponseContent.newBuilder()
        .setResult(safeHasActor(content)).build().toByteString());
    processor.writeResponse(builder);
  }

  /**
   * Turns a failing check into a plain false answer.
   */
  private boolean safeHasActor(HasActorContent content) {
    try {
      return hasActor(content.getActorClass());
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  protected abstract boolean hasActor(String actorClass) throws Exception;
}
