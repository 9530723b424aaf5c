/*
 * Accepts snapshot keys whose title equals the selector's title and, if the selector names an
 * actor, whose actor matches too.
 */
package uk.ac.belveno.vazels.query.select;

import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.query.key.LocalSnapshotSelectorKey;
import uk.ac.belveno.vazels.query.key.SelectorKey;

public class LocalSnapshotSelectorImpl implements Selector {

  private final Workload.LocalSnapshotSelector protoSelector;

  public LocalSnapshotSelectorImpl(Workload.LocalSnapshotSelector protoSelector) {
    this.protoSelector = protoSelector;
  }

  @Override
  public boolean accept(SelectorKey key) {
    return key instanceof LocalSnapshotSelectorKey && matches((LocalSnapshotSelectorKey) key);
  }

  private boolean matches(LocalSnapshotSelectorKey key) {
    // An absent actor acts as a wildcard: a selector with title "cpu" and no actor accepts keys
    // ("cpu", any actor).
    return key.title.equals(protoSelector.getTitle()) && (!protoSelector.hasActor() || key.actor.equals(protoSelector.getActor()));
  }

}
