/*
 * Picks the next sequence by sampling the transition probabilities in order, using a Random seeded
 * at construction, so equal seeds give the same choices.
 */
package uk.ac.belveno.vazels.workload.inv;

import java.util.Random;

import uk.ac.belveno.vazels.api.proto.Workload.InvocationSequence;
import uk.ac.belveno.vazels.api.proto.Workload.MarkovTransition;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class TransitionProviderImpl implements TransitionProvider {

	private final Pool<InvocationSequence> namedSequences;
	private final Random random;

	public TransitionProviderImpl(Pool<InvocationSequence> namedSequences, long seed) {
		this.namedSequences = namedSequences;
		random = new Random(seed);
	}

	@Override
	public InvocationSequence provideTransition(InvocationSequence sequence) {
		// For example, with probabilities 0.3 and 0.5 and x = 0.6, the first does not exceed x, x
		// drops to 0.3, and the second is chosen. If x is at least the sum of all probabilities,
		// null is returned.
		double x = random.nextDouble();
		for (final MarkovTransition transition : sequence.getTransitionList()) {
			double prob = transition.getProbability();
			if (prob > x) {
				return namedSequences.get(transition.getInvocationSequenceReference());
			}
			x -= prob;
		}
		return null;
	}

}
