/*
 * Main method for the shell launcher, which uses the shell request factory and sets up no snapshot
 * writer.
 */
package uk.ac.belveno.vazels.actor;

public class ShellEntryPoint {
  public static void main(String[] args) {
    EntryPoint.run(args, new RequestProcessorAbstractFactory() {
      @Override
      public RequestsProcessorFactory createRequestsProcessorFactory(ResponseProcessor processor) {
        return new ShellRequestProcessorFactoryImpl(processor);
      }
    });
  }
}
