/*
 * Builds per-host workers that ask each host to upload its output to one absolute local path.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.File;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class GetOutputCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;
  private final File writeTo;

  public GetOutputCommandFactory(ControlServiceProvider provider, File writeTo)
  {
    this.provider = provider;
    this.writeTo = writeTo;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
        // The same path is passed for every host in the batch.
        provider.provideService(host).uploadOutput(writeTo.getAbsolutePath());
      }
    };
  }

}
