/*
 * Contract for waiting until an awaited resource is available, bounded by a timeout.
 */
package uk.ac.belveno.vazels.block;

public interface Blocker {
	
	public void blockUntil(long timeout);

}
