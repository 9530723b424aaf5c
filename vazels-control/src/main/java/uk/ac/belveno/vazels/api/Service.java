package uk.ac.belveno.vazels.api;

/**
 * Defines the general contract of service objects within the VaZels framework.
 * Their execution is based upon the instance initiating a set of activities
 * once start() is invoked.
 * 
 * 
 */
public interface Service {

	/**
	 * Starts the service operations.
	 * 
	 * @throws RuntimeException
	 *             - the service failed to start
	 */
	public boolean start();

}
