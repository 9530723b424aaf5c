/*
 * Runs an InvocationStack with a fake actor runner and a fake transaction service, then checks the
 * order of actor invocations and transaction ends. sequence registers each parsed sequence and its
 * sub-sequences in pool by hash code, and the top sequence in named by reference name. The
 * transition provider looks targets up in named. run processes one sequence, filling invoked and
 * ended.
 */
package uk.ac.belveno.vazels.workload.inv;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import com.google.protobuf.TextFormat;

import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.workload.actor.ActorsInvoker;
import uk.ac.belveno.vazels.workload.pool.PoolImpl;

public class InvocationStackTest {
	private final List<String> invoked = new LinkedList<>();
	private final List<String> ended = new LinkedList<>();
	private final PoolImpl<InvocationSequence> pool = new PoolImpl<>();
	private final PoolImpl<InvocationSequence> named = new PoolImpl<>();

	private InvocationSequence sequence(String text) throws Exception {
		InvocationSequence.Builder builder = InvocationSequence.newBuilder();
		TextFormat.merge(text, builder);
		InvocationSequence sequence = builder.build();
		pool.add(sequence.hashCode(), sequence);
		named.add(sequence.getReferenceName(), sequence);
		for (InvocationSequence sub : sequence.getSubSequenceList())
			pool.add(sub.hashCode(), sub);
		return sequence;
	}

	private void run(InvocationSequence sequence) {
		// Finishes each actor synchronously, reporting failure only for actor reference fail.
		ActorsInvoker runner = (invocation, session, callback) -> {
			invoked.add(invocation.getActorReference());
			callback.actorFinished(!invocation.getActorReference().equals("fail"), session);
		};
		TransactionService transactions = (TransactionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransactionService.class }, (proxy, method, args) -> {
					// monitorLocalTransaction returns tx- plus its first argument; any other call
					// is recorded by its first two arguments, which is how transaction ends
					// appear.
					if (method.getName().equals("monitorLocalTransaction"))
						return "tx-" + args[0];
					ended.add(args[0] + " " + args[1]);
					return null;
				});
		new InvocationStack(transactions, pool, runner, new TransitionProviderImpl(named, 1), "requester").processNewSequence(sequence);
	}

	@Test
	public void invocationsThenSubSequencesThenTheMarkovTransition() throws Exception {
		// Registered first so the later transition to next can be found by name.
		sequence("reference_name: \"next\" invocation { actor_reference: \"d\" }");
		run(sequence("reference_name: \"s\" traceable: true invocation { actor_reference: \"a\" } invocation { actor_reference: \"b\" } "
				+ "sub_sequence { invocation { actor_reference: \"c\" } } transition { probability: 1 invocation_sequence_reference: \"next\" }"));
		assertEquals(List.of("a", "b", "c", "d"), invoked);
		// Only s is traceable, so next and the sub-sequence open no transaction; s ends, then the
		// id passed as requester.
		assertEquals(List.of("tx-s true", "requester true"), ended);
	}

	@Test
	public void failureUnwindsTheStackAndEndsEveryTransaction() throws Exception {
		run(sequence("reference_name: \"s\" traceable: true invocation { actor_reference: \"a\" } "
				+ "sub_sequence { reference_name: \"t\" traceable: true invocation { actor_reference: \"fail\" } invocation { actor_reference: \"never\" } }"));
		assertEquals(List.of("a", "fail"), invoked);
		// Ends run from the innermost sequence outwards, each reporting false.
		assertEquals(List.of("tx-t false", "tx-s false", "requester false"), ended);
	}
}
