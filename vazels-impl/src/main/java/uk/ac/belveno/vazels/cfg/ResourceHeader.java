package uk.ac.belveno.vazels.cfg;

import java.io.File;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each resource must have only one ResourceHeader for keeping track of last modification date and lock.
 *
 */
class ResourceHeader
{
	final File file; 
	/**
	 * 0 until the first save, with times taken from the TimeService.
	 */
	long lastModification = 0;
	final ReadWriteLock lock = new ReentrantReadWriteLock( );
	
	public ResourceHeader(final File file)
	{
		this.file = file;
	}
}
