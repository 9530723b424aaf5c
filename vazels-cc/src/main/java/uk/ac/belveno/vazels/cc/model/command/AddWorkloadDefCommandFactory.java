/*
 * Builds per-host workers that register a workload definition from a local file and copy each line
 * the remote call returns into the dispatch output. The path is sent as an absolute path.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.File;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class AddWorkloadDefCommandFactory implements VazelsCommandFactory
{

  private final ControlServiceProvider provider;
  private final File workloadDef;

  public AddWorkloadDefCommandFactory(ControlServiceProvider provider, File workloadDef)
  {
    super();
    this.provider = provider;
    this.workloadDef = workloadDef;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
        // Each returned line is appended through output, ahead of this host's success line. If the
        // call returns null, the for-each throws, and the host is reported as failed.
        for (String line : provider.provideService(host).addWorkloadDefinition(workloadDef.getAbsolutePath()))
          output(line);
      }
    };
  }

}
