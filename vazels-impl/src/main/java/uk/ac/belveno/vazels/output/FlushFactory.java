/*
 * Creates the task that writes a series' queued snapshots to a file.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

interface FlushFactory {
    Runnable createFlusher(File file, SeriesTuple tuple);
}
