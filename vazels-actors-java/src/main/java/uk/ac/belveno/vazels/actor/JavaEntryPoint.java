/*
 * Main method for the Java launcher, in which the request factory and the snapshot writer factory
 * share one response processor, so snapshots and replies go to the same fifo.
 */
package uk.ac.belveno.vazels.actor;

public class JavaEntryPoint {
  public static void main(String[] args) {
    EntryPoint.run(args, new RequestProcessorAbstractFactory() {
      @Override
      public RequestsProcessorFactory createRequestsProcessorFactory(
          ResponseProcessor processor) {
        return new JavaRequestProcessorFactoryImpl(processor,
            new SnapshotWriterFactoryImpl(processor));
      }
    });
  }
}
