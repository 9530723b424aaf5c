/*
 * Runs an invoke request by turning the request's session into a variables map and letting the
 * subclass run the named actor against it. The variables, possibly changed, are folded back into
 * the session sent in an INVOKE_RESPONSE with the request's id and a success flag. A response is
 * written whether or not the invocation throws.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.Code;
import uk.ac.belveno.vazels.api.proto.Actor.InvocationSession;
import uk.ac.belveno.vazels.api.proto.Actor.InvokeContent;
import uk.ac.belveno.vazels.api.proto.Actor.InvokeResponseContent;
import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.api.proto.SessionWrapper;

public abstract class AbstractInvokeRequestProcessor extends AbstractRequestProcessor {
  private final ResponseProcessor processor;

  public AbstractInvokeRequestProcessor(ActorMessage request,
      ResponseProcessor processor) {
    super(request);
    this.processor = processor;
  }

  @Override
  protected void doRun() throws Exception {
    InvokeContent content = InvokeContent.parseFrom(request.getContent());

    InvocationSession.Builder sessionBuilder = InvocationSession.newBuilder(content.getSession());

    ActorMessage.Builder messageBuilder = ActorMessage.newBuilder();
    messageBuilder.setCode(Code.INVOKE_RESPONSE);
    messageBuilder.setRequestId(request.getRequestId());
    boolean success = false;
    // The reply session starts empty and is replaced only when wrap, invoke and unwrap all
    // complete, so a failure returns no variables at all.
    InvocationSession session = InvocationSession.newBuilder().build();

    try {
      Map<String, Value> variables = SessionWrapper.wrap(sessionBuilder);
      success = doInvoke(content.getActorName(), variables);
      SessionWrapper.unwrap(variables, sessionBuilder);
      session = sessionBuilder.build();
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }

    messageBuilder.setContent(InvokeResponseContent.newBuilder()
        .setSession(session).setSuccess(success).build().toByteString());
    processor.writeResponse(messageBuilder);
  }

  protected abstract boolean doInvoke(String actorName,
      Map<String, Value> variables) throws Exception;
}
