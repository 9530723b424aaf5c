/*
 * Builds per-host workers that ask each remote host to upload its log to a local absolute path.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.File;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class GetLogCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  private final File writeTo;

  public GetLogCommandFactory(ControlServiceProvider provider, File writeTo)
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
        // Every host gets the same target path.
        provider.provideService(host).uploadLog(writeTo.getAbsolutePath());
      }
    };
  }

}
