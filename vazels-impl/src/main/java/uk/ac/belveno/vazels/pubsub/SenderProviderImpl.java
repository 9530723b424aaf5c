/*
 * Carries the publisher's group and host rank inside each notification. parametrize copies them
 * from the local topology when a message is published, and getSender exposes them from a received
 * notification.
 */
package uk.ac.belveno.vazels.pubsub;

import siena.Notification;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.PubSubService.Sender;
import uk.ac.belveno.vazels.api.proto.Configuration.Topology;

class SenderProviderImpl implements SenderProvider {
	final static String GROUP_RANK_KEY = "GROUP_RANK";
	final static String HOST_RANK_KEY = "HOST_RANK";
	private final ConfigurationManager cfgManager;

	public SenderProviderImpl(ConfigurationManager cfgManager) {
		this.cfgManager = cfgManager;
	}

	/**
	 * The Sender reads the attributes on each call, not up front, so a notification without rank
	 * attributes fails only when a rank is asked for.
	 */
	public Sender getSender(final Notification n) {
		return new Sender() {
			public int getHostRank() {
				return getIntAttribute(n, HOST_RANK_KEY);
			}

			public int getGroupRank() {
				return getIntAttribute(n, GROUP_RANK_KEY);
			}
			
			private int getIntAttribute(Notification n, String key) {
				return n.getAttribute(key).intValue();
			}
		};
	}

	public void parametrize(Notification notification) {
		Topology selfTopologyDesc = cfgManager.getTopologyCopy();
		notification.putAttribute(GROUP_RANK_KEY,
				selfTopologyDesc.getSelfGroupRank());
		notification.putAttribute(HOST_RANK_KEY,
				selfTopologyDesc.getSelfHostRank());
	}
}
