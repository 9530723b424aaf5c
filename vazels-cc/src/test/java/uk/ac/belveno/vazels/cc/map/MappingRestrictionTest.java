/*
 * Checks which host and rank pairs parsed restriction rules allow, with localhost counted as
 * matching 127.0.0.*, and that a rule with no colon is rejected.
 */
package uk.ac.belveno.vazels.cc.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MappingRestrictionTest {
	private final MappingRestrictionParser parser = new MappingRestrictionParserImpl();

	@Test
	public void hostImpliesRanks() {
		// A host matching 127.0.0.* may only take ranks under 1.*, while a host outside the
		// pattern may take any.
		MappingRestriction restriction = parser.parseRestriction("127.0.0.*:-1.*");
		assertTrue(restriction.isAllowed("localhost", 1, 3));
		assertFalse(restriction.isAllowed("localhost", 2, 0));
		assertTrue(restriction.isAllowed("192.0.2.1", 2, 0));
	}

	@Test
	public void ranksImplyHost() {
		// Here rank 2.0 may only sit on a 192.0.2.* host, while rank 2.1 may sit anywhere.
		MappingRestriction restriction = parser.parseRestriction("192.0.2.*-:2.0");
		assertTrue(restriction.isAllowed("192.0.2.7", 2, 0));
		assertFalse(restriction.isAllowed("localhost", 2, 0));
		assertTrue(restriction.isAllowed("localhost", 2, 1));
	}

	@Test
	public void ruleWithoutSeparatorIsRefused() {
		try {
			parser.parseRestriction("localhost");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid restriction format - localhost", e.getMessage());
		}
	}
}
