/*
 * Lets each launcher build its request factory around the shared response processor.
 */
package uk.ac.belveno.vazels.actor;

public interface RequestProcessorAbstractFactory {
  RequestsProcessorFactory createRequestsProcessorFactory(ResponseProcessor processor);
}
