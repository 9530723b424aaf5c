/*
 * Supplies the ControlService used to send commands to a given host.
 */
package uk.ac.belveno.vazels.cc.model.api;

import uk.ac.belveno.vazels.api.ControlService;

public interface ControlServiceProvider {
  ControlService provideService(HostInfo host);
}
