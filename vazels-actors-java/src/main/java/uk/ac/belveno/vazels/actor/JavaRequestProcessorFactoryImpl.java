/*
 * Maps each request code to a Java processor, and every processor it creates shares one actor map,
 * so actors added by one request are visible to later invoke requests.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class JavaRequestProcessorFactoryImpl implements RequestsProcessorFactory {
  /**
   * The map is concurrent because add and invoke processors run on different pool threads.
   */
  private final Map<String, Actor> actors = new ConcurrentHashMap<>();
  private final ResponseProcessor processor;
  private final SnapshotWriterFactory factory;

  public JavaRequestProcessorFactoryImpl(ResponseProcessor processor,
      SnapshotWriterFactory factory) {
    this.processor = processor;
    this.factory = factory;
  }

  @Override
  public Runnable createRequestProcessor(ActorMessage request) {
    switch (request.getCode()) {
    case ADD_ACTOR:
      return new JavaAddActorRequestProcessor(request, actors);
    case HAS_ACTOR:
      return new JavaHasActorRequestProcessor(request, processor);
    case INVOKE:
      return new JavaInvokeRequestProcessor(request, processor, actors, factory);
    default:
      throw new UnsupportedOperationException();
    }
  }
}
