/*
 * Runs nested invocation sequences as an explicit stack of frames driven by asynchronous invoker
 * callbacks. Each frame finds its sequence in the pool by hash code and walks an index through the
 * invocations, then the sub-sequences, then one transition slot. processNewSequence may open a
 * transaction, pushes a frame and expands it. Invocations go to the runner with this object as
 * callback. actorFinished then advances the index, or on failure unwinds every frame. Each
 * callback's session is kept and passed to the next invocation.
 */
package uk.ac.belveno.vazels.workload.inv;

import java.util.Stack;

import uk.ac.belveno.vazels.api.ActorsService.InvocationCallback;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.proto.Actor.InvocationSession;
import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.workload.actor.ActorsInvoker;
import uk.ac.belveno.vazels.workload.pool.Pool;

class InvocationStack implements InvocationCallback, InvocationSequenceProcessor {

	private final TransactionService transactionService;
	private final Stack<InvocationStackFrame> invStack = new Stack<>();
	private final Pool<InvocationSequence> pool;
	private final ActorsInvoker runner;
	/**
	 * Starts empty and is replaced by the session from each callback.
	 */
	private InvocationSession session = InvocationSession.newBuilder().build();
	private final TransitionProvider transitionProvider;
	private final InvocationStackFrame bottom;

	public InvocationStack(TransactionService transactionService, Pool<InvocationSequence> pool, ActorsInvoker runner,
			TransitionProvider transitionProvider, String requester) {
		this.transactionService = transactionService;
		this.pool = pool;
		this.runner = runner;
		this.transitionProvider = transitionProvider;
		// The bottom frame carries the requester as its transaction id. noMoreChildren treats it
		// as finished, so it is popped, and its part is ended, once all real frames are done.
		bottom = new InvocationStackFrame(0, requester);
		invStack.push(bottom);
	}

	@Override
	public void actorFinished(boolean success, InvocationSession session) {
		this.session = session;
		if (!success) {
			// On failure every frame, the bottom one included, is popped and its transaction part
			// ended with false.
			while(notEmptyInvocationStack()) {
				completed(false);
			}
		} else {
			invStack.peek().index++;
			modifyStack();
		}
	}

	private void modifyStack() {
		// Pops each frame that has passed its transition slot. Each pop advances the parent's
		// index, which can in turn finish the parent.
		while(notEmptyInvocationStack() && noMoreChildren()) {
			completed(true);
		}
		if (notEmptyInvocationStack()) {
			expandStack();
		}
	}

	private void expandStack() {
		final InvocationStackFrame frame = invStack.peek();
		final InvocationSequence sequence = getSequenceFor(frame);
		final int index = frame.index;
		final int invocationCount = sequence.getInvocationCount();
		// Index layout, for example with 2 invocations and 1 sub-sequence: indices 0 and 1 invoke,
		// 2 pushes the sub-sequence, 3 asks for a transition, and 4 means finished.
		if (index < invocationCount) {
			runner.invoke(sequence.getInvocation(index), session, this);
		} else {
			final int subSequenceCountOffset = invocationCount + sequence.getSubSequenceCount();
			if (index < subSequenceCountOffset) {
				processNewSequence(sequence.getSubSequence(index - invocationCount));
			} else if (index == subSequenceCountOffset) {
				final InvocationSequence transitionSequence = transitionProvider
						.provideTransition(getSequenceFor(frame));
				if (transitionSequence != null) {
					processNewSequence(transitionSequence);
				} else {
					// With no transition, a successful callback is simulated, which moves the
					// index past the transition slot so the frame is popped.
					actorFinished(true, session);
				}
			}
		}
	}

	@Override
	public void processNewSequence(InvocationSequence sequence) {
		String transactionId = null;
		// A distributed sequence's transaction id is kept only when it is also traceable;
		// otherwise its frame ends no transaction part.
		final boolean distributed = sequence.hasDistributed() && sequence.getDistributed();
		final String sequenceReference = sequence.getReferenceName();
		final Long timeout = sequence.hasTimeout() ? sequence.getTimeout() : null;
		final boolean traceable = sequence.hasTraceable() && sequence.getTraceable();
		if (distributed) {
			final String distributedTransactionId = transactionService.startDistributedTransaction(sequenceReference,
					sequence.hasSuccessThreshold() ? sequence.getSuccessThreshold() : null,
					sequence.hasFailureThreshold() ? sequence.getFailureThreshold() : null, timeout, traceable);
			if (traceable) transactionId = distributedTransactionId;
		} else if (traceable) {
			transactionId = transactionService.monitorLocalTransaction(sequenceReference, timeout);
		}
		// The frame stores the sequence's hash code, so getSequenceFor expects the pool to return
		// this sequence for that value.
		invStack.push(new InvocationStackFrame(sequence.hashCode(), transactionId));
		expandStack();
	}

	private boolean noMoreChildren() {
		final InvocationStackFrame frame = invStack.peek();
		if (frame == bottom) return true;
		return hasPassedTransitionSlot(frame);
	}

	private boolean hasPassedTransitionSlot(final InvocationStackFrame frame) {
		final InvocationSequence sequence = getSequenceFor(frame);
		// True only one step past the transition slot, which is reached after a transition is
		// consumed or skipped.
		return frame.index == sequence.getInvocationCount() + sequence.getSubSequenceCount() + 1;
	}

	private InvocationSequence getSequenceFor(final InvocationStackFrame frame) {
		return pool.get(frame.sequenceHashCode);
	}

	private boolean notEmptyInvocationStack() {
		return !invStack.isEmpty();
	}

	private void completed(boolean success) {
		// Pops the frame and then advances the parent's index, so the parent goes on to its next
		// step before the transaction part is ended.
		final String transactionId = invStack.pop().transactionId;
		if (notEmptyInvocationStack()) {
			invStack.peek().index++;
		}
		if (transactionId != null) {
			transactionService.endTransactionPart(transactionId, success);
		}
	}

}
