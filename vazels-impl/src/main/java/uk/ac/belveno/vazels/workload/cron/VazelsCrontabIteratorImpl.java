/*
 * Lists, in increasing order, the numbers whose mixed-radix digits are all allowed. state holds
 * one digit per mask, and allowed[i][d] says whether digit d is permitted in position i, with
 * position 0 the most significant. getNext returns the current number and then moves to the next
 * allowed combination. It returns null once the most significant digit runs past its mask.
 */
package uk.ac.belveno.vazels.workload.cron;

public class VazelsCrontabIteratorImpl implements VazelsCrontabIterator {

	private final boolean[][] allowed;
	private final int[] state;

	public VazelsCrontabIteratorImpl(boolean[][] allowed) {
		this.allowed = allowed;
		// state starts at all zeros; if that combination is not allowed, move advances to the
		// first one that is.
		state = new int[allowedLength()];
		if (!isAllowed()) {
			move();
		}
	}

	@Override
	public synchronized Long getNext() {
		return isFinished() ? null : next();
	}

	private int allowedLength() {
		return allowed.length;
	}

	private boolean isAllowed() {
		for (int i = 0; i < allowedLength(); i++) {
			if (!allowed[i][state[i]]) return false;
		}
		return true;
	}

	private void move() {
		nextState();
		while (!isFinished() && !isAllowed()) {
			nextState();
		}
	}

	/**
	 * Works like an odometer: it advances the least significant digit to its next allowed value,
	 * carrying leftward when a digit runs out. All digits to the right of the one that moved are
	 * reset to 0, and move then rechecks them.
	 */
	private void nextState() {
		int last = lastState();
		while (notOverrun(last) && !moveState(last)) {
			last--;
		}
		if (notOverrun(last)) {
			for (int i = last + 1; i < allowedLength(); i++) {
				state[i] = 0;
			}
		}
	}

	private boolean notOverrun(int last) {
		return last > -1;
	}

	private boolean moveState(int last) {
		increment(last);
		// Skips disallowed values of this digit; false means the digit passed its mask, which
		// makes nextState carry into the digit on its left.
		while (stateInRange(last) && !allowed[last][state[last]]) {
			increment(last);
		}
		return stateInRange(last);
	}

	private boolean stateInRange(int last) {
		return state[last] < allowed[last].length;
	}

	private void increment(int last) {
		state[last]++;
	}

	private boolean isFinished() {
		return !stateInRange(0);
	}

	/**
	 * Reads state as a mixed-radix number. For example, with mask lengths {2,3} and state {1,2},
	 * the result is 2*1 + 1*3 = 5.
	 */
	private long next() {
		long result = 0;
		long multiple = 1;
		int last = lastState();
		while(notOverrun(last)) {
			result += multiple * state[last];
			multiple *= allowed[last].length;
			last--;
		}
		move();
		return result;
	}

	private int lastState() {
		return allowedLength() - 1;
	}

}
