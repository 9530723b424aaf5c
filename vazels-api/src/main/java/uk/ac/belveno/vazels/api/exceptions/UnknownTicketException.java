/*
 * Unchecked exception with no cause, which ConfigurationManager.getResource declares alongside
 * NoSuchResourceException.
 */
package uk.ac.belveno.vazels.api.exceptions;

public class UnknownTicketException extends VazelAPIException {
    private static final long serialVersionUID = -2955089733046638834L;
}
