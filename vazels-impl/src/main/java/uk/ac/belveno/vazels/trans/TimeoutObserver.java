/*
 * Receives each transaction header whose timeout the expiry loop reports.
 */
package uk.ac.belveno.vazels.trans;

interface TimeoutObserver {
	void timeout(TransactionHeader th);
}
