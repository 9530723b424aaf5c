/*
 * Maps each request code to a shell processor, and all of them share one name-to-script map, so a
 * script added by one request can be invoked by later ones. Other codes throw.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class ShellRequestProcessorFactoryImpl implements RequestsProcessorFactory {
  /**
   * The map is concurrent because processors run on pool threads.
   */
  private final Map<String, File> actors = new ConcurrentHashMap<>();
  private final ResponseProcessor processor;

  public ShellRequestProcessorFactoryImpl(ResponseProcessor processor) {
    this.processor = processor;
  }

  @Override
  public Runnable createRequestProcessor(ActorMessage request) {
    switch (request.getCode()) {
    case ADD_ACTOR:
      return new ShellAddActorRequestProcessor(request, actors);
    case HAS_ACTOR:
      return new ShellHasActorRequestProcessor(request, processor);
    case INVOKE:
      return new ShellInvokeRequestProcessor(request, processor, actors);
    default:
      throw new UnsupportedOperationException();
    }
  }
}
