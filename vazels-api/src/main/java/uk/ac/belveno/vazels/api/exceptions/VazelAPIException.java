/*
 * Root of the API exceptions; extending RuntimeException makes every subclass unchecked, with or
 * without a wrapped cause.
 */
package uk.ac.belveno.vazels.api.exceptions;

public class VazelAPIException extends RuntimeException {
    private static final long serialVersionUID = 4739164580970991467L;
    public VazelAPIException(Throwable e) {
        super(e);
    }
    public VazelAPIException() {
    }
}
