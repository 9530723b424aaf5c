/*
 * Bundles the configuration manager, query manager, time service and log passed to the
 * constructor, hands each back through a getter, and answers the current time by asking the time
 * service rather than keeping a clock of its own.
 */
package uk.ac.belveno.vazels.query.env;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.QueryManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.VazelEnvironment;

public class VazelEnvironmentImpl implements VazelEnvironment {

  private final ConfigurationManager cfgManager;
  private final QueryManager queryManager;
  private final TimeService timeService;
  private final Log logger;

  /**
   * This class serves as a centralised store of all modules relevant to the query runtime.
   *
   */
  public VazelEnvironmentImpl(ConfigurationManager cfgManager,
                              QueryManager queryManager,
                              TimeService timeService,
                              Log logger) {
    this.cfgManager = cfgManager;
    this.queryManager = queryManager;
    this.timeService = timeService;
    this.logger = logger;
  }

  public ConfigurationManager getConfigurationManager() {
    return cfgManager;
  }

  public QueryManager getQueryManager() {
    return queryManager;
  }

  @Override
  public long getCurrentTime() {
    // The time comes from the time service's execution time on each call, so it follows whatever
    // that service reports.
    return timeService.getExecutionTime();
  }

  public Log getLogger() {
    return logger;
  }

}
