/*
 * A Siena that can also run as a task and be pumped one request at a time.
 */
package uk.ac.belveno.vazels.pubsub;

import siena.Siena;
import siena.SienaException;

interface SienaServer extends Siena, Runnable {
	void processNextRequest() throws SienaException;
}
