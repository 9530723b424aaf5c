/*
 * Gives SienaPubSubService a Blocker that waits for the local Siena server.
 */
package uk.ac.belveno.vazels.pubsub;

import uk.ac.belveno.vazels.block.Blocker;

interface SienaBlockerFactory {
	Blocker createBlocker();
}
