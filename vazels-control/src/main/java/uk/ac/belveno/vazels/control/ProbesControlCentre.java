package uk.ac.belveno.vazels.control;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Control centre interface for the reception of external connections from
 * remote machines.
 * 
 * 
 */
public interface ProbesControlCentre extends Remote {

	/**
	 * Used to request a connection to the control centre.
	 * 
	 * @param hostname
	 *            the connecting host's hostname
	 * @throws RemoteException
	 */
	AcceptResultBean accept(String hostname) throws RemoteException;

	/**
	 * A false flag still reports completion. It means at least one file failed to download.
	 */
	public void downloadCompleted(String hostname, int groupRank, int hostRank, boolean allFilesDownloadedSuccessfully)
			throws RemoteException;

	boolean connect(String hostname, int groupRank, int hostRank) throws RemoteException;

}
