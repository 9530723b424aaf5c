package uk.ac.belveno.vazels.time;

/**
 * Defines basic contract for classes that compute the offset of the local
 * machine time and store the result. It implements {@code Runnable} so the
 * running of the updates can be delegated to an {@code ExecutorService}.
 * 
 */
interface OffsetProvider extends Runnable {
	/**
	 * Returns last recorded offset value.
	 * 
	 * @return the last recorded offset value.
	 */
	long getOffset();
}
