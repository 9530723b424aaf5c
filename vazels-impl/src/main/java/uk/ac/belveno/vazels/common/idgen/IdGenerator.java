/*
 * Contract for producing string identifiers, one per call.
 */
package uk.ac.belveno.vazels.common.idgen;

public interface IdGenerator
{
	String generateId( );
}
