/*
 * Registry of open transaction headers, plus a blocking call that yields each one that times out.
 */
package uk.ac.belveno.vazels.trans;

interface OpenedTransactions {
	TransactionHeader open(String transId, String transName, Integer successCountThreshold, Integer failureCountThreshold, Long timeout);
	
	TransactionHeader get(String transId);
	
	void close(String transId);
	
	TransactionHeader expire();
}
