/*
 * Wraps an inserted value so that a filter can hold it and hand it back when it expires.
 */
package uk.ac.belveno.vazels.query.solver;

import uk.ac.belveno.vazels.api.proto.Actor.Value;
import uk.ac.belveno.vazels.query.filter.Filter.Ticket;

public class TicketImpl implements Ticket {
	
	private final Value value;

	public TicketImpl(Value value) {
		this.value = value;
	}

	@Override
	public Value getValue() {
		return value;
	}

}
