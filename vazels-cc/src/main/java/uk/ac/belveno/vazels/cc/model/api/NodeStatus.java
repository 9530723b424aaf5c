/*
 * Lists the states a node can report, from FREE through CONNECTED.
 */
package uk.ac.belveno.vazels.cc.model.api;

public enum NodeStatus
{
  FREE, MAPPED, DOWNLOADING, EVOLVING, CONNECTED;
}
