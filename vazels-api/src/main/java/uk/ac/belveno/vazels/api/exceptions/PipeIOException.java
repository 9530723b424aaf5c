/*
 * Unchecked wrapper that lets Pipe report an IOException from reading or writing without checked
 * throws clauses.
 */
package uk.ac.belveno.vazels.api.exceptions;

import java.io.IOException;

public class PipeIOException extends VazelAPIException {
    private static final long serialVersionUID = 2691405199315606390L;
    public PipeIOException(IOException e) {
        super(e);
    }
}
