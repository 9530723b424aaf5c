/*
 * Copies files to and from one SSH server by running scp as a child process and treating exit code
 * 0 as success. Both directions share the same option list and differ only in the order of the
 * local and remote arguments. Connection details are fixed at construction.
 */
package uk.ac.belveno.vazels.download;

import java.io.File;
import java.io.IOException;

import uk.ac.belveno.vazels.api.DownloadService;

/**
 * 
 * A class that downloads files using the scp command line tool. It is assumed
 * that the implementation is running within an environment on the same host
 * where the downloads are required (i.e. not a remote shell)
 * 
 * 
 */
public class DirectSshDownloadService implements DownloadService {

	private final String sshServer;
	private final int port;
	private final String user;
	private final File identityFile;

	private static final String SCP_COMMAND = "scp";
	private static final String SCP_OPTION = "-o";
	/**
	 * Passed through -o so scp does not stop to ask about an unknown host key.
	 */
	private static final String SCP_HOST_KEY_OPTION = "StrictHostKeyChecking=no";
	/**
	 * Recursive copy lets a whole directory or a glob of entries move in one call.
	 */
	private static final String SCP_RECURSIVE = "-r";
	private static final String SCP_PORT = "-P";
	private static final String SCP_IDENTITY = "-i";

	public DirectSshDownloadService(String sshServer, int port, String user, File identityFile) {
		this.sshServer = sshServer;
		this.port = port;
		this.user = user;
		this.identityFile = identityFile;
	}

	/**
	 * Nothing to prepare; the service is usable straight after construction.
	 */
	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean download(String vague, File location) throws IOException {

		String[] dl = { SCP_COMMAND, SCP_OPTION, SCP_HOST_KEY_OPTION, SCP_RECURSIVE, SCP_PORT, String.valueOf(port),
				SCP_IDENTITY, identityFile.getAbsolutePath(), remoteSpec(vague),
				location.toString() };

		return doIOtransfer(dl);
	}

	@Override
	public boolean upload(File location, String vague) throws IOException {

		String[] ul = { SCP_COMMAND, SCP_OPTION, SCP_HOST_KEY_OPTION, SCP_RECURSIVE, SCP_PORT, String.valueOf(port),
				SCP_IDENTITY, identityFile.getAbsolutePath(), location.getAbsolutePath(),
				remoteSpec(vague) };

		return doIOtransfer(ul);
	}

	private String remoteSpec(String vague) {
		return user + "@" + sshServer + ":" + vague;
	}

	private boolean doIOtransfer(String[] command) throws IOException {

		try {

			// The command is an argument array, so no local shell splits or expands it.
			final Process process = Runtime.getRuntime().exec(command);

			return process.waitFor() == 0;

		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked, so callers see a RuntimeException rather than an
			// IOException.
			throw new RuntimeException(e);
		}
	}
}
