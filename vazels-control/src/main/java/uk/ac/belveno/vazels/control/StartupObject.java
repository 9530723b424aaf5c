/*
 * Serializable bundle of launch settings. VazelSetup reads one from its working directory and uses
 * the RMI and SSH addresses, the SSH user and the identity file's name.
 */
package uk.ac.belveno.vazels.control;

import java.io.File;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.List;

public class StartupObject implements Serializable {

	private static final long serialVersionUID = -6487935442041672797L;

 	// Installation directory
	public File installDir;

	// RMI
	public boolean startRmi;
	public InetSocketAddress rmiServer;

	// Remote file access
	public File experimentRootDir;
	public String experimentName;
 
	public List<String> groupNames;
	public List<Integer> hostsPerGroup;

	// Download server
	public InetSocketAddress sshServer;
	public String sshServerUser;
	public File sshServerIdentityFile;

	// Siena
	public boolean startSiena;
	public InetSocketAddress sienaServer;

	/**
	 * Counts groups from hostsPerGroup, so that list must be set before calling.
	 */
	public int getGroupCount() {
		return hostsPerGroup.size();
	}
}
