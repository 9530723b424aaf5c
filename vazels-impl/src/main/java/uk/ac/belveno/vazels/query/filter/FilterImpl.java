/*
 * Keeps tickets in a priority queue ordered by their timestamps and releases the head once more
 * than maxSize are held.
 */
package uk.ac.belveno.vazels.query.filter;

import java.util.PriorityQueue;
import java.util.Queue;

public class FilterImpl implements Filter {

  private final Queue<TicketAndTimestamp> tickets = new PriorityQueue<>();
  private final int maxSize;

  public FilterImpl(int maxSize) {
    this.maxSize = maxSize;
  }

  @Override
  public void add(Ticket ticket, long timestamp) {
    tickets.add(new TicketAndTimestamp(ticket, timestamp));
  }

  @Override
  public Ticket getNextExpired(long timestamp) {
    // Only the count decides: maxSize 2 with three tickets yields one ticket, then null.
    return tickets.size() > maxSize ? tickets.poll().ticket : null;
  }

}
