/*
 * Bootstraps a probe host. It deserialises its StartupObject, finds the control centre through the
 * RMI registry named in it, and asks to be accepted under its canonical host name. On acceptance
 * it copies its group's files, configuration and protobuf file over scp, then reports the outcome
 * back. The control centre must already be bound under the CONTROL_CENTRE name, or the lookup
 * throws and nothing is downloaded.
 */
package uk.ac.belveno.vazels.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;

import uk.ac.belveno.vazels.api.DownloadService;
import uk.ac.belveno.vazels.api.NamingUtil;
import uk.ac.belveno.vazels.download.DirectSshDownloadService;

public class VazelSetup {

	public static final String PROBE_PROPERTIES = "probe.properties";

	public static void main(String[] args) throws IOException, AlreadyBoundException, NotBoundException, InterruptedException,
			ClassNotFoundException {

		StartupObject startupObject = null;

		InputStream is = new FileInputStream(PROBE_PROPERTIES);
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			startupObject = (StartupObject) ois.readObject();
		} finally {
			is.close();
		}

		final String host = startupObject.sshServer.getHostName();
		final int port = startupObject.sshServer.getPort();
		final String user = startupObject.sshServerUser;
		// Only the file name is kept, so the identity file is expected in the current working
		// directory rather than at its path on the machine that wrote the settings.
		final File identityFile = new File(startupObject.sshServerIdentityFile.getName());

		DownloadService download = new DirectSshDownloadService(host, port, user, identityFile);

		final String rmiHost = startupObject.rmiServer.getHostName();
		final int rmiport = startupObject.rmiServer.getPort();
		
		String objectName = NamingUtil.getObjectName(rmiHost, rmiport, NamingUtil.CONTROL_CENTRE);
		ProbesControlCentre pcc = (ProbesControlCentre) Naming.lookup(objectName);
		System.out.println("Obtained remote reference to control centre");

		String hostName = InetAddress.getLocalHost().getCanonicalHostName();
		AcceptResultBean arb = pcc.accept(hostName);

		if (arb.accepted) { 
			boolean downloaded = false;
			try{
				File probeDir = new File(".");
				File vazelConf = new File("Vazels/Vazel", "vazel.conf");
				// The && chain stops at the first failed copy, leaving later files untouched and
				// downloaded false.
				downloaded = download.download(arb.groupDir.getAbsolutePath() + "/*", probeDir)
						&& download.download(arb.confFile.getAbsolutePath(), vazelConf)
						&& download.download(arb.protobufFile.getAbsolutePath(),
								new File(".", arb.protobufFile.getName()));
			} finally {
				// Runs even when a download throws, so the control centre learns of the failure;
				// downloaded then stays false.
				pcc.downloadCompleted(hostName, arb.groupRank, arb.hostRank, downloaded);
			}
		}

	}
}
