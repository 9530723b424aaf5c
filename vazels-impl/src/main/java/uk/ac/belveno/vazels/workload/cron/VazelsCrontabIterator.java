package uk.ac.belveno.vazels.workload.cron;

/**
 * Iterator over scheduler times provided by crontab specification.
 *
 */
public interface VazelsCrontabIterator {

	/**
	 * @return next scheduled time, or null when there are no more
	 */
	Long getNext();
}
