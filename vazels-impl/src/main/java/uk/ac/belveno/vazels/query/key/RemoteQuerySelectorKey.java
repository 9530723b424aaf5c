/*
 * Value key identifying a remote query result by query id plus group and host rank, with equals
 * and hashCode over all three fields and a null query id tolerated.
 */
package uk.ac.belveno.vazels.query.key;

public class RemoteQuerySelectorKey implements SelectorKey {

  public final String queryId;
  public final int groupRank;
  public final int hostRank;

  public RemoteQuerySelectorKey(String queryId, int groupRank, int hostRank) {
    this.queryId = queryId;
    this.groupRank = groupRank;
    this.hostRank = hostRank;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Ranks are mixed in before the id: ranks 0 and 0 with a null id give 31 * 31 * 31 = 29791.
    result = prime * result + groupRank;
    result = prime * result + hostRank;
    result = prime * result
        + ((queryId == null) ? 0 : queryId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RemoteQuerySelectorKey other = (RemoteQuerySelectorKey) obj;
    // The int comparisons run before the string comparison.
    if (groupRank != other.groupRank)
      return false;
    if (hostRank != other.hostRank)
      return false;
    if (queryId == null) {
      if (other.queryId != null)
        return false;
    } else if (!queryId.equals(other.queryId))
      return false;
    return true;
  }

}
