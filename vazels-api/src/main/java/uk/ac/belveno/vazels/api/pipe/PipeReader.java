/*
 * Byte source for Pipe: readNext returns the next byte as 0..255, or -1 once exhausted.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;

interface PipeReader {
    int readNext() throws IOException;
}
