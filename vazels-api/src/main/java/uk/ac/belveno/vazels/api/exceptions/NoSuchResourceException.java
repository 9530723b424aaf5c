/*
 * Unchecked exception with no cause, which ConfigurationManager.getResource declares alongside
 * UnknownTicketException.
 */
package uk.ac.belveno.vazels.api.exceptions;

public class NoSuchResourceException extends VazelAPIException {
    private static final long serialVersionUID = -2049070441382326269L;
}
