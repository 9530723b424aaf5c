/*
 * Feeds a Pipe from a ByteBuffer's remaining bytes, advancing its position.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;
import java.nio.ByteBuffer;

class ByteBufferPipeReader implements PipeReader {
    public ByteBufferPipeReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int readNext() throws IOException {
        // Masking with 0xFF maps the signed byte to 0..255, so a stored byte of -1 reads as 255
        // rather than as the end marker -1.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    private final ByteBuffer buffer;
}
