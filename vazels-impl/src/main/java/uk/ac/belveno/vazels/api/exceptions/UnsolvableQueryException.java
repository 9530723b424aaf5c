/*
 * Subtype of VazelAPIException that adds only a serialization version ID.
 */
package uk.ac.belveno.vazels.api.exceptions;

public class UnsolvableQueryException extends VazelAPIException {
	private static final long serialVersionUID = 3404235758279047881L;
}
