package uk.ac.belveno.vazels.common.time;

public class TimeUtil {

	/**
	 * Compares two UNIX time stamps.
	 * 
	 * @param t1
	 *            First timestamp
	 * @param t2
	 *            Second timestamp
	 * @return An integer value greater than, equal to, or less than zero
	 *         according to whether <code>t1</code> is greater than, equal to, or
	 *         less than <code>t2</code>.
	 */
	public static int compareTimestamps(final long t1, final long t2) {
		// The result is always exactly -1, 0 or 1, whatever the size of the difference.
		return (int) Math.signum(t1 - t2);
	}

}
