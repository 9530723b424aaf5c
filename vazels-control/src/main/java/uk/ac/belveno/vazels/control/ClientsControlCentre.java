/*
 * Remote interface for a client to configure and monitor the control centre; it extends Remote,
 * and every method may throw RemoteException. Most operations take a group rank that selects which
 * host group they apply to. Configuration files, properties, workload definitions and thread pool
 * settings can be added and then listed back. Status, log and output queries take a group rank
 * plus an id.
 */
package uk.ac.belveno.vazels.control;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ClientsControlCentre extends Remote {

	public String addCfgFile(int group, String resourceKey, File file) throws RemoteException;

	public Map<String, File> listCfgFiles(int groupRank) throws RemoteException;

	public String addProperty(int groupRank, String key, String value) throws RemoteException;

	public Properties listProperties(int groupRank) throws RemoteException;

	/**
	 * Accepts any number of files, including none, as workload definitions for one group in a
	 * single call.
	 */
	public String addWorkloadDefs(int groupRank, File... files) throws RemoteException;

	public String[] listWorkloadDefs(int groupRank) throws RemoteException;

	public String setRunning() throws RemoteException;

	/**
	 * The three pool values are set together per group and read back one at a time through the
	 * three getters that follow.
	 */
	public String setThreadPoolSettings(int groupRank, int corePoolSize,
			int maximumPoolSize, long keepAliveTime) throws RemoteException;

	public int getCorePoolSize(int groupRank) throws RemoteException;
	
	public int getMaxPoolSize(int groupRank) throws RemoteException;
	
	public long getKeepAliveTime(int groupRank) throws RemoteException;

	public String getStatus(int groupRank, int id) throws RemoteException;

	public List<String> getAllStatuses() throws RemoteException;

	public String getLog(int groupRank, int id) throws RemoteException;

	public String getOutput(int groupRank, int id) throws RemoteException;

	/**
	 * Overload without a group rank or id, unlike the per-group getOutput above.
	 */
	public String getOutput() throws RemoteException;

	public String propagateTopology() throws RemoteException;

	public void setMappingRestrictions(String[] restrictions) throws RemoteException;
	
	public void stop() throws RemoteException;

	public StartupObject getSettings() throws RemoteException;
	
	public File getProbeFolder() throws RemoteException;
}
