/*
 * Heap entry ordered only by expiry time, so a priority queue yields the earliest-expiring
 * transaction id first.
 */
package uk.ac.belveno.vazels.trans;

import uk.ac.belveno.vazels.common.time.TimeUtil;

class ExpiryEntry implements Comparable<ExpiryEntry> {
	final String transId;
	final long expiryTime;
	
	public ExpiryEntry(String transId, long expiryTime) {
		this.transId = transId;
		this.expiryTime = expiryTime;
	}

	@Override
	public int compareTo(ExpiryEntry e) {
		return TimeUtil.compareTimestamps(expiryTime, e.expiryTime);
	}
}
