package uk.ac.belveno.vazels.actor;

import uk.ac.belveno.vazels.api.proto.Actor.Value;

/**
 * Snapshot writer allows user to write snapshots.
 *
 */
public interface SnapshotWriter {
    void writeSnaphot(String name, Value snapshotValue);

    /**
     * Overload taking a Value.Builder, so callers can skip building the Value.
     */
    void writeSnaphot(String name, Value.Builder snapshotValue);
}
