/*
 * Holds the state of one transaction: the success and failure counts still needed, which the
 * service counts down, the start execution time, and a closed flag that lets only one final
 * outcome be recorded. A null threshold becomes Integer.MAX_VALUE.
 */
package uk.ac.belveno.vazels.trans;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class TransactionHeader {
	final String transName;
	final String transId;
	final AtomicInteger successThreshold;
	final AtomicInteger failureThreshold;
	final long startTime;
	final AtomicBoolean closed = new AtomicBoolean();
	
	public TransactionHeader(String transName, String transId,
			Integer successCountThreshold, Integer failureCountThreshold, long startTime) {
		this.transName = transName;
		this.transId = transId;
		this.successThreshold = nullSafeValue(successCountThreshold);
		this.failureThreshold = nullSafeValue(failureCountThreshold);
		this.startTime = startTime;
	}
	
	private static AtomicInteger nullSafeValue(Integer value) {
		return new AtomicInteger(value != null ? value.intValue() : Integer.MAX_VALUE);
	}
}
