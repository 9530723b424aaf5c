/*
 * Contract for reading test configuration: getResource writes a named resource into a Pipe and
 * returns a Ticket whose hasChanged can be checked later, while the other getters return a string
 * property, the log output file, and Configuration settings messages, one per section plus the
 * whole TestConfiguration. Both exceptions that getResource declares extend RuntimeException, so
 * callers are not forced to catch them.
 */
package uk.ac.belveno.vazels.api;

import java.io.File;

import uk.ac.belveno.vazels.api.exceptions.NoSuchResourceException;
import uk.ac.belveno.vazels.api.exceptions.UnknownTicketException;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration;

public interface ConfigurationManager {
    interface Ticket { boolean hasChanged(); }
    Ticket         getResource(String name, Ticket old, Pipe output)
            throws UnknownTicketException, NoSuchResourceException;
    String         getProperty(String name);
    Configuration.Topology       getTopologyCopy();
    Configuration.DownloadServiceSettings   getDownloadServiceSettingsCopy();
    Configuration.OutputManagerSettings     getOutputManagerSettingsCopy();
    Configuration.ActorServiceSettings      getActorServiceSettingsCopy();
    Configuration.TimeServiceSettings       getTimeServiceSettingsCopy();
    Configuration.PubSubServiceSettings     getPubSubSettingsCopy();
    Configuration.ControlServiceSettings    getControlServiceSettingsCopy();
    Configuration.ExecutionServiceSettings  getExecutionServiceSettingsCopy();
    Configuration.LoggingSettings           getLoggingSettingsCopy();
    Configuration.LaunchersThreadsSettings  getLaunchersThreadsSettingsCopy();
    Configuration.TestConfiguration         getConfigurationCopy();
    File                      getLogOutputFile();
}
