/*
 * Builds the TestConfiguration that a newly mapped probe receives, from the experiment's
 * StartupObject and the probe's group and host ranks. The topology names this machine as the
 * control centre, records the probe's own ranks, and lists every group's hosts as placeholders.
 * The download, publish/subscribe and control sections copy the SSH, Siena and RMI server
 * settings. The remaining service sections are set as empty messages.
 */
package uk.ac.belveno.vazels.cc.conf;

import java.net.InetAddress;
import java.net.UnknownHostException;

import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.control.StartupObject;

public class ConfigurationProviderImpl implements ConfigurationProvider
  {
    private final StartupObject experimentSettings;
    
    //==========================================================================
    
    public ConfigurationProviderImpl (StartupObject experimentSettings)
      {
        this.experimentSettings = experimentSettings;
      }
    
    //==========================================================================
    
    @Override
    public Configuration.TestConfiguration provideConfiguration (int groupRank,int hostRank) throws UnknownHostException
      {
        Configuration.TestConfiguration.Builder builder = Configuration.TestConfiguration.newBuilder();
        
        // getLocalHost can throw UnknownHostException, which passes unchanged to the caller of
        // provideConfiguration.
        Configuration.Topology.Builder topBuilder = Configuration.Topology.newBuilder().
          setCcAddress (InetAddress.getLocalHost().getCanonicalHostName()).
          setSelfGroupRank (groupRank).
          setSelfHostRank (hostRank);
        
        // The empty group 0 pads the list so that group rank r sits at index r. hostsPerGroup is
        // 0-based, which is why the loop below reads it at group-1.
        topBuilder.addGroup (Configuration.Group.newBuilder());
        
        for (int group=1;group<=experimentSettings.getGroupCount();group++)
          {
            Configuration.Group.Builder groupBuilder = Configuration.Group.newBuilder();
            
            for (int host=0;host<experimentSettings.hostsPerGroup.get (group-1);host++)
              groupBuilder.addHostAddress ("not connected");
            
            topBuilder.addGroup (groupBuilder);
          }
        
        builder.setTopology (topBuilder);
        
        Configuration.DownloadServiceSettings.Builder downloadServiceSettings = 
          Configuration.DownloadServiceSettings.newBuilder().
            setHost (experimentSettings.sshServer.getHostName()).
            setUser (experimentSettings.sshServerUser).
            setPort (experimentSettings.sshServer.getPort());
        
        builder.setDownloadServiceSettings (downloadServiceSettings);
        
        // Sections with no settings are still set, so each one is present in the built message
        // with its default field values.
        builder.setOutputManagerSettings (Configuration.OutputManagerSettings.newBuilder());
        
        builder.setActorServiceSettings (Configuration.ActorServiceSettings.newBuilder());
        
        builder.setTimeServiceSettings (Configuration.TimeServiceSettings.newBuilder());
        
        Configuration.PubSubServiceSettings.Builder pubSubServiceSettings = Configuration.PubSubServiceSettings.newBuilder().
          setMasterHost (experimentSettings.sienaServer.getHostName()).
          setMasterPort (experimentSettings.sienaServer.getPort());
        
        builder.setPubSubServiceSettings (pubSubServiceSettings);
        
        Configuration.ControlServiceSettings.Builder controlServiceSettings = Configuration.ControlServiceSettings.newBuilder().
          setRmiRegistryHost (experimentSettings.rmiServer.getHostName()).
          setRmiRegistryPort (experimentSettings.rmiServer.getPort());
        
        builder.setControlServiceSettings (controlServiceSettings);
        
        builder.setExecutionServiceSettings (Configuration.ExecutionServiceSettings.newBuilder());

        builder.setLoggingSettings (Configuration.LoggingSettings.newBuilder());
        
        builder.setLaunchersThreadsSettings (Configuration.LaunchersThreadsSettings.newBuilder());
        
        return builder.build();
      }
  }
