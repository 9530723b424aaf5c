/*
 * Stamps outgoing notifications with the local ranks and reads them back as a Sender.
 */
package uk.ac.belveno.vazels.pubsub;

import siena.Notification;

import uk.ac.belveno.vazels.api.PubSubService.Sender;

interface SenderProvider {
	Sender getSender(Notification n);
	void parametrize(Notification n);
}
