/*
 * Gives callers the query and configuration managers, the current time as a long, and a
 * commons-logging Log.
 */
package uk.ac.belveno.vazels.api;

import org.apache.commons.logging.Log;

public interface VazelEnvironment {
    QueryManager   getQueryManager();
    ConfigurationManager  getConfigurationManager();
    long           getCurrentTime();
    Log            getLogger();
}
