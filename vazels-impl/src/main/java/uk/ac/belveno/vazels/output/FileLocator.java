/*
 * Maps a series title and chunk number to that chunk's file.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;

interface FileLocator {
    File locateFileFor(String title, int chunkNumber);
}
