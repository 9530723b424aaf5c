/*
 * Minimal actor that ignores its snapshot writer and variables and reports success on every
 * invocation.
 */
package uk.ac.belveno.vazels.actor;

import java.util.Map;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class DummyActor implements Actor {
  @Override
  public boolean invoke(SnapshotWriter snapshotWriter, Map<String, Value> variables) {
    return true;
  }
}
