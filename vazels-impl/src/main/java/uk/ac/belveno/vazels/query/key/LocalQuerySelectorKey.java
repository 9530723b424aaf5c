package uk.ac.belveno.vazels.query.key;

/**
 * Hash key for the value of a local query, identified by its query id, which may be null.
 */
public class LocalQuerySelectorKey implements SelectorKey {

  public final String queryId;

  public LocalQuerySelectorKey(String queryId) {
    this.queryId = queryId;
  }

  @Override
  public int hashCode() {
    return (queryId == null) ? 0 : queryId.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match: a subclass, or another SelectorKey type with the same query id, never
    // counts as equal.
    if (getClass() != obj.getClass())
      return false;
    LocalQuerySelectorKey other = (LocalQuerySelectorKey) obj;
    if (queryId == null) {
      return other.queryId == null;
    }
    return queryId.equals(other.queryId);
  }

}
