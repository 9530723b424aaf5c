/*
 * Builds per-host workers that send one topology byte array to every host's ControlService through
 * updateTopology.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class PropagateTopologyCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;
  /**
   * The same array reference goes to every worker, so changing its contents while a dispatch runs
   * changes what later hosts receive.
   */
  private final byte[] newTopology;

  public PropagateTopologyCommandFactory(ControlServiceProvider provider, byte[] newTopology)
  {
    this.provider = provider;
    this.newTopology = newTopology;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
        provider.provideService(host).updateTopology(newTopology);
      }
    };
  }

}
