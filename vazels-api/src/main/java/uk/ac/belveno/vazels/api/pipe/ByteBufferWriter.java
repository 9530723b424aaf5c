/*
 * Stores pipe bytes into a ByteBuffer from its current position; flush has nothing to do because
 * each byte is put at once.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;
import java.nio.ByteBuffer;

class ByteBufferWriter implements PipeWriter {
    public ByteBufferWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void writeNext(byte b) throws IOException {
        // Once the buffer is full, put throws the unchecked BufferOverflowException, which Pipe
        // does not wrap as PipeIOException.
        buffer.put(b);
    }

    @Override
    public void flush() throws IOException {
    }

    private final ByteBuffer buffer;
}
