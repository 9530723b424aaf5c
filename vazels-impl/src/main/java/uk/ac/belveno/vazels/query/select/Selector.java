/*
 * Predicate deciding whether a selector key falls within a selection.
 */
package uk.ac.belveno.vazels.query.select;

import uk.ac.belveno.vazels.query.key.SelectorKey;

public interface Selector {

  boolean accept(SelectorKey key);

}
