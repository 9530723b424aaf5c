package uk.ac.belveno.vazels.trans;

import uk.ac.belveno.vazels.common.time.TimeUtil;

/**
 * Orders transaction ids by expiry time, so the queue head is the entry that expires soonest.
 */
class ExpiryEntry implements Comparable<ExpiryEntry> {
	final String transId;
	final long exprityTime;
	
	public ExpiryEntry(String transId, long exprityTime) {
		this.transId = transId;
		this.exprityTime = exprityTime;
	}

	@Override
	public int compareTo(ExpiryEntry e) {
		return TimeUtil.compareTimestamps(exprityTime, e.exprityTime);
	}
}
