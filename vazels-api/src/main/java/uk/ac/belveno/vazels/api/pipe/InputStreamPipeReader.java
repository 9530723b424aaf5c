/*
 * Reads pipe bytes from an InputStream through a BufferedInputStream sized to the Pipe's capacity;
 * read already returns 0..255, or -1 at end of stream, which matches what Pipe expects.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class InputStreamPipeReader implements PipeReader {
    public InputStreamPipeReader(InputStream stream, int bufferSize) {
        input = new BufferedInputStream(stream, bufferSize);
    }

    @Override
    public int readNext() throws IOException {
        return input.read();
    }

    private final InputStream input;
}
