/*
 * Creates Filter instances, letting callers choose the filter implementation.
 */
package uk.ac.belveno.vazels.query.filter;

public interface FilterFactory {

  Filter createFilter();

}
