/*
 * Forwarding reader whose target can be replaced at any time, so a Pipe keeps one reader object
 * while its source changes or is shared with another Pipe.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;

class IndirectReader implements PipeReader {
    public void setReader(PipeReader reader) {
        this.reader = reader;
    }

    @Override
    public int readNext() throws IOException {
        return reader.readNext();
    }
    
    /**
     * Follows nested IndirectReaders to the last target; null means no real source is set yet,
     * which Pipe uses to hold off copying.
     */
    public PipeReader getDirectReader() {
        if (reader instanceof IndirectReader) {
            return ((IndirectReader)reader).getDirectReader();
        } else {
            return reader;
        }
    }

    private PipeReader reader;
}
