/*
 * Matches keys for a local query by comparing their query id with the id in the wrapped protobuf
 * selector.
 */
package uk.ac.belveno.vazels.query.select;

import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.query.key.LocalQuerySelectorKey;
import uk.ac.belveno.vazels.query.key.SelectorKey;

public class LocalQuerySelectorImpl implements Selector {

  private final Workload.LocalQuerySelector protoSelector;

  public LocalQuerySelectorImpl(Workload.LocalQuerySelector protoSelector) {
    this.protoSelector = protoSelector;
  }

  @Override
  public boolean accept(SelectorKey key) {
    // Any other key type, or a null key, fails the instanceof test and is rejected before the
    // cast.
    return key instanceof LocalQuerySelectorKey &&
        matches((LocalQuerySelectorKey) key);
  }

  private boolean matches(LocalQuerySelectorKey key) {
    return key.queryId.equals(protoSelector.getLocalQueryId());
  }

}
