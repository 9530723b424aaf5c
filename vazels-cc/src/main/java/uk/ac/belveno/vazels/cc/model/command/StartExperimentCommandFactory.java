/*
 * Builds per-host workers that start the experiment on each host with one shared ccTime value.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class StartExperimentCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  private final long ccTime;

  public StartExperimentCommandFactory(ControlServiceProvider provider, long ccTime)
  {
    this.provider = provider;
    this.ccTime = ccTime;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
          // All hosts get the identical ccTime captured at construction.
          provider.provideService(host).startExperiment(ccTime);
      }
    };
  }

}
