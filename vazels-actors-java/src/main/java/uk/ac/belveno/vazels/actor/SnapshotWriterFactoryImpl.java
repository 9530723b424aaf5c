/*
 * Creates a fresh snapshot writer on every call, each writing through the same response processor.
 */
package uk.ac.belveno.vazels.actor;

public class SnapshotWriterFactoryImpl implements SnapshotWriterFactory {
  private final ResponseProcessor processor;

  public SnapshotWriterFactoryImpl(ResponseProcessor processor) {
    this.processor = processor;
  }

  @Override
  public SnapshotWriter createSnapshotWriter(String actorName) {
    return new SnapshotWriterImpl(processor, actorName);
  }
}
