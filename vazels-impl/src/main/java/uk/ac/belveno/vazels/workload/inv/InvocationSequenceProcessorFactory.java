/*
 * Creates sequence processors, either without or with a requester string.
 */
package uk.ac.belveno.vazels.workload.inv;

public interface InvocationSequenceProcessorFactory {

	InvocationSequenceProcessor createProcessor();

	InvocationSequenceProcessor createProcessor(String requester);

}
