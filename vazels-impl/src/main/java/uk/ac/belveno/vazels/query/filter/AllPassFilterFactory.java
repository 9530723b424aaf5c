/*
 * Factory handing out a new AllPassFilter on each createFilter call.
 */
package uk.ac.belveno.vazels.query.filter;

public class AllPassFilterFactory implements FilterFactory {

  @Override
  public Filter createFilter() {
    return new AllPassFilter();
  }

}
