package uk.ac.belveno.vazels.api.pipe;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class OutputStreamPipeWriter implements PipeWriter {
    public OutputStreamPipeWriter(OutputStream stream, int bufferSize) {
        output = new BufferedOutputStream(stream, bufferSize);
    }

    @Override
    public void writeNext(byte b) throws IOException {
        // Bytes stay in the buffer until bufferSize of them gather or flush is called.
        output.write(b);
    }

    /**
     * Flushes the buffer and the stream beneath it; the stream stays open.
     */
    @Override
    public void flush() throws IOException {
        output.flush();
    }

    private final OutputStream output;
}
