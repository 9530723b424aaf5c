/*
 * Builds a new InvocationStack on each call. The invoker, transaction service, sequence pool and
 * transition provider are shared by every stack it creates, while each stack keeps its own frames
 * and session.
 */
package uk.ac.belveno.vazels.workload.inv;

import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.workload.actor.ActorsInvoker;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class InvocationSequenceProcessorFactoryImpl implements InvocationSequenceProcessorFactory {

	private final ActorsInvoker runner;
	private final TransactionService transactionService;
	private final Pool<InvocationSequence> pool;
	private final TransitionProvider transitionProvider;

	public InvocationSequenceProcessorFactoryImpl(ActorsInvoker runner, TransactionService transactionService,
			Pool<InvocationSequence> pool, TransitionProvider transitionProvider) {
		this.runner = runner;
		this.transactionService = transactionService;
		this.pool = pool;
		this.transitionProvider = transitionProvider;
	}

	@Override
	public InvocationSequenceProcessor createProcessor() {
		// A null requester becomes the bottom frame's transaction id, so no transaction part is
		// ended when that frame completes.
		return createProcessor(null);
	}

	@Override
	public InvocationSequenceProcessor createProcessor(String requester) {
		// Each call returns a separate stack, so concurrent workloads do not share frame indices.
		return new InvocationStack(transactionService, pool, runner, transitionProvider, requester);
	}

}
