/*
 * Filter that discards every added ticket and never reports one expired.
 */
package uk.ac.belveno.vazels.query.filter;

public class AllPassFilter implements Filter {

  @Override
  public void add(Ticket ticket, long timestamp) { }

  @Override
  public Ticket getNextExpired(long timestamp) {
    return null;
  }

}
