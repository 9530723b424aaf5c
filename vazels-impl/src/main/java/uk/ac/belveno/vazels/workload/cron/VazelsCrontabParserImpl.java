/*
 * Turns a five-field, space-separated crontab string into an iterator. Each field becomes a
 * boolean mask of permitted values, and any failure while parsing, such as a missing field, a
 * non-numeric value or a value outside the mask, is rethrown as IllegalArgumentException.
 */
package uk.ac.belveno.vazels.workload.cron;

import java.text.MessageFormat;

public class VazelsCrontabParserImpl implements VazelsCrontabParser {

	private final static int NUM_ENTRIES = 5;

	private final static int[] MILLIS = { 1000, 24, 60, 60, 1000 };

	@Override
	public VazelsCrontabIterator parse(String crontab) throws IllegalArgumentException {
		try {
			// Splitting on one space means a double space gives an empty field, which fails
			// parseInt. Fields after the fifth are never read.
			final String[] fields = crontab.trim().split(" ");
			final boolean allowed[][] = new boolean[NUM_ENTRIES][];
			for (int i = 0; i < NUM_ENTRIES; i++) {
				// Fields are taken in reverse, so the last crontab field becomes allowed[0], the
				// most significant digit, with a mask of size MILLIS[0]; the first field goes to
				// allowed[4].
				allowed[i] = parseEntry(fields[NUM_ENTRIES - i - 1], MILLIS[i]);
			}
			return new VazelsCrontabIteratorImpl(allowed);
		} catch (final Exception e) {
			throw new IllegalArgumentException(
					MessageFormat.format("Could not parse the following crontab string - {0}", crontab), e);
		}
	}

	private boolean[] parseEntry(String entry, int time) {
		final boolean[] result = new boolean[time];
		final String[] entries = entry.split(",");
		for (final String piece : entries) {
			updateResult(result, piece);
		}
		return result;
	}

	private void updateResult(boolean[] result, String piece) {
		// "*" allows every value of the mask.
		if (piece.equals("*")) {
			for (int i = 0; i < result.length; i++) result[i] = true;
		} else if (piece.contains("-")) {
			final String[] range = piece.split("-");
			final int start = Integer.parseInt(range[0]);
			final int stop = Integer.parseInt(range[1]);
			for (int i = start; i <= stop; i++) result[i] = true;
		} else {
			final int value = Integer.parseInt(piece);
			result[value] = true;
		}
	}

}
