/*
 * Builds workers that only fetch each host's ControlService and call nothing on it.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class NoopCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  public NoopCommandFactory(ControlServiceProvider provider)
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
        // The host counts as successful when provideService returns without throwing.
        provider.provideService(host);
      }
    };
  }

}
