package uk.ac.belveno.vazels.api;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

/**
 * Interface for the Remote Control Service for the VaZels framework. Instances
 * of clients wishing to control a Vazel on a remote machine must obtain an
 * instance of this class, most likely via RMI.
 * 
 * 
 */
public interface ControlService extends Remote {
	/**
	 * Starts the VaZels code on the remote side
	 * 
	 * @return true on success, false on failure
	 * @throws RemoteException
	 */
	public boolean start() throws RemoteException;

	/**
	 * Starts the experiment on the remote side
	 * 
	 * @return true on success, false on failure
	 * @throws RemoteException
	 */
	public boolean startExperiment(long startTimestamp) throws RemoteException;

	/**
	 * Attempts to replace the topology description file with the one supplied
	 * Here we must assume that the Vazel must be in an idle state (i.e. the
	 * start() method has not yet been called)
	 * 
	 * @return true on success, false on failure
	 * @throws RemoteException
	 */
	public boolean updateTopology(byte[] bytes) throws RemoteException;

	/**
	 * A mechanism to insert variables that the user wishes to set, without the
	 * need to explicitly add the API for doing so within this interface. The
	 * key=value pairs will be used as the base configuration for a Vazel. We
	 * must assume the Vazel is idle (i.e. has not yet been started)
	 * 
	 * @param key
	 *            - name of property to be set
	 * @param value
	 *            - value of property to be set
	 * @return true on success, false on failure
	 * @throws RemoteException
	 */
	public boolean setProperty(String key, String value) throws RemoteException;

	/**
	 * Transfers a file of a variable to the VaZels script on the control side
	 * 
	 * @param variable
	 *            - name of the variable to update
	 * @param value
	 *            - the value given by the control
	 * @return true on success, false on failure
	 * @throws RemoteException
	 */
	public boolean saveResource(String variable, String value) throws RemoteException;

	/**
	 * Retrieves the last result of the given query
	 * 
	 * @param query
	 *            - name of query to get answer for
	 * @return serialised answer object
	 * @throws RemoteException
	 */
	public byte[] getQueryAnswer(String query) throws RemoteException;

	/**
	 * List all tracked query names.
	 */
	public Set<String> getAllTrackedQueries() throws RemoteException;

	/**
	 * Do nothing (useful for checking client-server connection)
	 * 
	 * @throws RemoteException
	 */
	public boolean noop() throws RemoteException;

	/**
	 * Uploads the Vazel log to the specified location
	 * 
	 * @param remoteLocation
	 * @throws RemoteException
	 */
	public boolean uploadLog(String remoteLocation) throws RemoteException;

	/**
	 * Uploads the Vazel output to the specified location (e.g. csv metrics)
	 * 
	 * @param remoteLocation
	 * @throws RemoteException
	 */
	public boolean uploadOutput(String remoteLocation) throws RemoteException;

	/**
	 * Adds more starter definitions to the current script
	 * 
	 * @param starterDefinition
	 *            - the definition to be added
	 * @return a list of IDs which uniquely link the supplied definitions
	 */
	public List<String> addWorkloadDefinition(String starterDefinition) throws RemoteException;

	/**
	 * Stops a currently running Vazel
	 * 
	 * @return {@code true} iff the Vazel was successfully killed, {@code false}
	 *         otherwise
	 * @throws RemoteException
	 */
	public boolean stopExperiment() throws RemoteException;

	/**
	 * Updates the executor service settings on the remote side with new
	 * parameter settings
	 * 
	 * @param corePoolSize
	 *            , number of threads to keep in the pool, even if they are
	 *            idle.
	 * @param maximumPoolSize
	 *            , the maximum number of threads to allow in the pool
	 * @param keepAliveTime
	 *            , when the number of threads is greater than the core,this is
	 *            the maximum time that excess idle threads will wait for new
	 *            tasks before terminating
	 * @return true iff the settings were updated successfully, false otherwise
	 * @throws RemoteException
	 */
	boolean configureExecutorSettings(int corePoolSize, int maximumPoolSize, long keepAliveTime)
			throws RemoteException;

}
