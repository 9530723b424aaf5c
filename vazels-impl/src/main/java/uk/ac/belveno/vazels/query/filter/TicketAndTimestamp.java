/*
 * Pairs a filter ticket with its timestamp, ordering pairs by timestamp alone through
 * TimeUtil.compareTimestamps so FilterImpl's priority queue can rank them.
 */
package uk.ac.belveno.vazels.query.filter;

import uk.ac.belveno.vazels.common.time.TimeUtil;

public class TicketAndTimestamp implements Comparable<TicketAndTimestamp> {

  public final Filter.Ticket ticket;
  public final long timestamp;

  public TicketAndTimestamp(Filter.Ticket ticket, long timestamp) {
    this.ticket = ticket;
    this.timestamp = timestamp;
  }

  @Override
  public int compareTo(TicketAndTimestamp timestamp) {
    return TimeUtil.compareTimestamps(this.timestamp, timestamp.timestamp);
  }

}
