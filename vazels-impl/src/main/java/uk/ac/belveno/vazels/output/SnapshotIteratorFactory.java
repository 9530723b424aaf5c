/*
 * Creates an iterator over one series' snapshots, both written and queued.
 */
package uk.ac.belveno.vazels.output;

import java.util.Iterator;

import uk.ac.belveno.vazels.api.proto.Output;

interface SnapshotIteratorFactory {
    Iterator<Output.Snapshot> createIterator(String title, SeriesTuple tuple);
}
