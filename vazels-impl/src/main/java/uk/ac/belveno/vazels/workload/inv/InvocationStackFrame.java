/*
 * Mutable frame that holds the pooled sequence's hash code, the transaction id to end when popped,
 * and the next step index.
 */
package uk.ac.belveno.vazels.workload.inv;

import java.io.Serializable;

class InvocationStackFrame implements Serializable {

	private static final long serialVersionUID = -2054583211430323730L;

	public final int sequenceHashCode;
	public final String transactionId;
	public int index = 0;

	public InvocationStackFrame(int sequenceHashCode, String transactionId) {
		this.sequenceHashCode = sequenceHashCode;
		this.transactionId = transactionId;
	}

}
