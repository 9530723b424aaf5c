package uk.ac.belveno.vazels.api;

import java.io.File;
import java.io.IOException;

/**
 * Allows a user to download resources from a remote source via a 'vague' URL
 * i.e. wildcards etc. Implementers can take various forms.
 * 
 * 
 */
public interface DownloadService extends Service {

	/**
	 * Downloads the entire contents of the given vague URL to the location
	 * given
	 * 
	 * @param vague
	 *            - vague URL
	 * @param location
	 *            - where to place the contents obtained
	 * @return true iff the download was successful
	 * @throws IOException
	 *             on error
	 */
	public boolean download(String vague, File location) throws IOException;

	/**
	 * Uploads the entire contents of the given local location to the vague
	 * remote location given
	 * 
	 * @param location
	 *            - local location of data
	 * @param vague
	 *            - remote location to send files to
	 * @return true iff the upload was successful
	 * @throws IOException
	 *             on error
	 */
	public boolean upload(File location, String vague) throws IOException;

}
