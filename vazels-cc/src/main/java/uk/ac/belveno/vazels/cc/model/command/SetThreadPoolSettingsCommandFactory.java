/*
 * Builds per-host workers that push one set of core size, maximum size and keep-alive values to
 * each host's executor settings. The values are passed on unchanged, with no range check here.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class SetThreadPoolSettingsCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;
  
  private final int corePoolSize;
  private final int maxPoolSize;
  private final long keepAliveTime;

  public SetThreadPoolSettingsCommandFactory(ControlServiceProvider provider,
      int corePoolSize, int maxPoolSize, long keepAliveTime)
  {
    this.provider = provider;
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
        // Argument order is core size, then maximum size, then keep-alive time, matching the
        // constructor.
        provider.provideService(host).configureExecutorSettings(
            corePoolSize, 
            maxPoolSize, 
            keepAliveTime);
      }
    };
  }
}
