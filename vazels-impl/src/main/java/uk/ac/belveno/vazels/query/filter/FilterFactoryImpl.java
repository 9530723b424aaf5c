/*
 * Creates a new FilterImpl per call, each bounded by the same trackCount given at construction.
 */
package uk.ac.belveno.vazels.query.filter;

public class FilterFactoryImpl implements FilterFactory {

  private final int trackCount;

  public FilterFactoryImpl(int trackCount) {
    this.trackCount = trackCount;
  }

  @Override
  public Filter createFilter() {
    return new FilterImpl(trackCount);
  }

}
