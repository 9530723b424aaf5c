/*
 * Gives each invocation a snapshot writer bound to one actor name.
 */
package uk.ac.belveno.vazels.actor;

public interface SnapshotWriterFactory {
  SnapshotWriter createSnapshotWriter(String actorName);
}
