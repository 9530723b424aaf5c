/*
 * Builds per-host workers that set the same key/value property on each host's ControlService. All
 * workers share the key and value given at construction.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class AddPropertyCommandFactory implements VazelsCommandFactory
{
  private final ControlServiceProvider provider;

  private final String key;

  private final String value;

  public AddPropertyCommandFactory(ControlServiceProvider provider, String key, String value)
  {
    this.provider = provider;
    this.key = key;
    this.value = value;
  }

  @Override
  public DispatchWorker createCommand(final HostInfo host)
  {
    return new DispatchWorker(provider, host)
    {
      @Override
      protected void doRun() throws Exception
      {
          // Any exception thrown here, including from provideService, makes DispatchWorker report
          // this host as failed.
          provider.provideService(host).setProperty(key, value);
      }
    };
  }

}
