/*
 * Byte sink for Pipe: writeNext takes one byte, and Pipe calls flush once after each full copy.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;

interface PipeWriter {
    void writeNext(byte b) throws IOException;
    void flush() throws IOException;
}
