/*
 * Builds per-host workers that store one local file on each remote host under an alias. The file's
 * absolute local path is what gets sent, so a relative File resolves against this process's
 * working directory.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.File;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class AddCfgFileCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  private final String alias;

  /**
   * This one File is captured by every worker the factory creates.
   */
  private final File target;

  public AddCfgFileCommandFactory(ControlServiceProvider provider, String alias, File target)
  {
    this.provider = provider;
    this.alias = alias;
    this.target = target;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
          // Nothing is written to the output buffer here, so the report line from DispatchWorker
          // is the only result per host.
          provider.provideService(host).saveResource(alias, target.getAbsolutePath());
      }
    };
  }

}
