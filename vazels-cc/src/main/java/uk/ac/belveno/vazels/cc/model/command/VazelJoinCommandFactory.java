/*
 * Builds per-host workers that bring a host into an experiment in a fixed order. Each worker saves
 * resources, then sets properties, then adds workload definitions, then applies executor settings,
 * and it starts the experiment only when ccTime is set. A RemoteException from one workload
 * definition is logged and skipped. Any other exception stops the remaining steps and marks the
 * host as failed.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class VazelJoinCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;
  
  private final Map<String, File> resources;
  private final Properties properties;
  private final String[] workloads;
  /**
   * The boxed Long allows null, which means join without starting.
   */
  private final Long ccTime;
  private final int corePoolSize;
  private final int maxPoolSize;
  private final long keepAliveTime;

  public VazelJoinCommandFactory(ControlServiceProvider provider, Map<String, File> resources, Properties properties,
      String[] workloads, Long ccTime, int corePoolSize, int maxPoolSize, long keepAliveTime)
  {
    this.provider = provider;
    this.resources = resources;
    this.properties = properties;
    this.workloads = workloads;
    this.ccTime = ccTime;
    this.corePoolSize = corePoolSize;
    this.maxPoolSize = maxPoolSize;
    this.keepAliveTime = keepAliveTime;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
        // One service reference is reused for every step on this host.
        ControlService service = provider.provideService(host);
        for (Map.Entry<String, File> resource : resources.entrySet())
          service.saveResource(resource.getKey(), resource.getValue().getAbsolutePath());
        
        // Properties.entrySet, inherited from Hashtable, holds only direct entries, so default
        // properties are not sent.
        for (Map.Entry<Object, Object> property : properties.entrySet())
          service.setProperty(property.getKey().toString(), property.getValue().toString());
        
        for (String def : workloads)
        {
          try
          {
            service.addWorkloadDefinition(def);
          }
          catch (RemoteException e)
          {
            // The trace goes to the output, but the loop goes on, and the host can still be
            // reported as successful.
            reportException(e);
          }
        }
        // Executor settings are applied after all definitions, whether or not any of them failed.
        service.configureExecutorSettings(
            corePoolSize, 
            maxPoolSize, 
            keepAliveTime);
        
        // Example: ccTime null runs every step but the start.
        if(ccTime != null)
          service.startExperiment(ccTime);
      }
    };
  }

}
