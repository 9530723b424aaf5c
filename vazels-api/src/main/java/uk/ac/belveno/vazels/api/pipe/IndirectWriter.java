/*
 * Forwarding writer whose target can be replaced, mirroring IndirectReader, so a Pipe can swap or
 * share its sink.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;

class IndirectWriter implements PipeWriter {
    public void setWriter(PipeWriter writer) {
        this.writer = writer;
    }

    @Override
    public void writeNext(byte b) throws IOException {
        writer.writeNext(b);
    }
    
    /**
     * Follows nested IndirectWriters to the final target; the result is null while that end is
     * unset.
     */
    public PipeWriter getDirectWriter() {
        if (writer instanceof IndirectWriter) {
            return ((IndirectWriter)writer).getDirectWriter();
        } else {
            return writer;
        }
    }

    @Override
    public void flush() throws IOException {
        writer.flush();
    }
    
    private PipeWriter writer;
}
