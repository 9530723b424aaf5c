package uk.ac.belveno.vazels.workload.cron;

/**
 * Translates crontab specification into iterator over execution times.
 *
 */
public interface VazelsCrontabParser {

	/**
	 * @param crontab crontab specification
	 * @return iterator over execution times provided by crontab specification.
	 * @throws IllegalArgumentException thrown when crontab cannot be parsed
	 */
	VazelsCrontabIterator parse(String crontab) throws IllegalArgumentException;
}
