/*
 * Checks the crontab parser's five fields (milliseconds, seconds, minutes, hours, days) through
 * the times its iterator yields, when it runs out, and how a bad field is refused.
 */
package uk.ac.belveno.vazels.workload.cron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VazelsCrontabTest {
	@Test
	public void fieldsAreMillisecondsSecondsMinutesHoursDaysWithListsAndRanges() {
		VazelsCrontabIterator times = new VazelsCrontabParserImpl().parse("0,500 1-2 0 1 0");
		// Hour 1 is 3600000 ms; seconds 1 or 2 add 1000 or 2000 and milliseconds add 0 or 500,
		// giving four times before null.
		for (long expected : new long[] { 3601000, 3601500, 3602000, 3602500 })
			assertEquals(expected, (long) times.getNext());
		assertNull(times.getNext());
	}

	@Test
	public void wildcardRepeatsAndABadPatternIsRefused() {
		VazelsCrontabIterator times = new VazelsCrontabParserImpl().parse("0 * * * *");
		assertEquals(0, (long) times.getNext());
		assertEquals(1000, (long) times.getNext());
		try {
			new VazelsCrontabParserImpl().parse("0 60 * * *");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("Could not parse the following crontab string - 0 60 * * *"));
		}
	}
}
