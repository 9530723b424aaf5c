/*
 * Sends snapshots an actor takes during an invocation as SNAPSHOT messages that hold the actor
 * name, a title and a value, written through the shared response processor.
 */
package uk.ac.belveno.vazels.actor;

import java.io.IOException;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.Code;
import uk.ac.belveno.vazels.api.proto.Actor.SnapshotContent;
import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class SnapshotWriterImpl implements SnapshotWriter {
  private final ResponseProcessor processor;
  private final String actor;

  public SnapshotWriterImpl(ResponseProcessor processor, String actor) {
    this.processor = processor;
    this.actor = actor;
  }

  public void writeSnaphot(String title, Value value) {
    ActorMessage.Builder builder = ActorMessage.newBuilder();
    // No request id is set, so a snapshot is tied only to the actor name and not to a pending
    // request.
    builder.setCode(Code.SNAPSHOT);
    SnapshotContent.Builder contentBuilder = SnapshotContent.newBuilder();
    contentBuilder.setActorName(actor);
    contentBuilder.setTitle(title);
    contentBuilder.setValue(value);
    builder.setContent(contentBuilder.build().toByteString());

    try {
      processor.writeResponse(builder);
    } catch (IOException e) {
      // A write failure is rethrown unchecked, and if the actor lets it through, the invocation is
      // reported as failed.
      throw new RuntimeException(e);
    }
  }

  public void writeSnaphot(String title, Value.Builder value) {
    writeSnaphot(title, value.build());
  }
}
