/*
 * Builds per-host workers that call stopExperiment on each host and turn a normal return into a
 * failure.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.rmi.UnmarshalException;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class StopExperimentCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  public StopExperimentCommandFactory(ControlServiceProvider provider)
  {
    this.provider = provider;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
        try
        {
          provider.provideService(host).stopExperiment();
          // When stopExperiment returns normally, this RuntimeException is not an
          // UnmarshalException, so it leaves doRun and DispatchWorker reports the host as failed.
          throw new RuntimeException();
        }
        catch (UnmarshalException e)
        {
          // Stopping only counts as successful when the call ends with an UnmarshalException
        }
      }
    };
  }

}
