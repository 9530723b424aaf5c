/*
 * Holds one host's group name and rank, its own rank, its host name and its NodeStatus; every
 * field is final and set once in the constructor.
 */
package uk.ac.belveno.vazels.cc.model.api;

public class HostInfo
{
  public final int groupRank;
  public final String groupName;
  public final int hostRank;
  public final String host;
  public final NodeStatus status;
  
  public HostInfo(int groupRank, String groupName, int hostRank, String host, NodeStatus status)
  {
    this.groupRank = groupRank;
    this.groupName = groupName;
    this.hostRank = hostRank;
    this.host = host;
    this.status = status;
  }
}
