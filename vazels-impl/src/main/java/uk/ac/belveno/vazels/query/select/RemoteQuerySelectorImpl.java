/*
 * Accepts remote query keys with the selector's query id, checking group and host rank only when
 * the protobuf selector sets them.
 */
package uk.ac.belveno.vazels.query.select;

import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.query.key.RemoteQuerySelectorKey;
import uk.ac.belveno.vazels.query.key.SelectorKey;

public class RemoteQuerySelectorImpl implements Selector {

  private final Workload.RemoteQuerySelector protoSelector;

  public RemoteQuerySelectorImpl(Workload.RemoteQuerySelector protoSelector) {
    this.protoSelector = protoSelector;
  }

  @Override
  public boolean accept(SelectorKey key) {
    return key instanceof RemoteQuerySelectorKey &&
        matches((RemoteQuerySelectorKey) key);
  }

  private boolean matches(RemoteQuerySelectorKey key) {
    // Unset ranks match anything: a selector with only hostRank 2 accepts keys (q, 5, 2) but
    // rejects (q, 5, 3).
    return key.queryId.equals(protoSelector.getRemoteQueryId()) &&
        (!protoSelector.hasGroupRank() || key.groupRank == protoSelector.getGroupRank()) &&
        (!protoSelector.hasHostRank() || key.hostRank == protoSelector.getHostRank());
  }

}
