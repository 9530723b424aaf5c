/*
 * Creates one DispatchWorker for a given host, for CommandDispatcher to queue.
 */
package uk.ac.belveno.vazels.cc.model.command;

import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public interface VazelsCommandFactory
{
  DispatchWorker createCommand(HostInfo host);
}
