/*
 * Contract for holding tickets with timestamps and handing back those judged expired.
 */
package uk.ac.belveno.vazels.query.filter;

import uk.ac.belveno.vazels.api.proto.Actor;

public interface Filter {

  void add(Ticket ticket, long timestamp);
  Ticket getNextExpired(long timestamp);

  public interface Ticket {
    Actor.Value getValue();
  }

}
