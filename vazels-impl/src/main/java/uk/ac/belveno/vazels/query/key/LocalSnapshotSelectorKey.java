/*
 * Value key naming a snapshot by title and actor, with equals and hashCode over both fields so
 * equal pairs meet in hash-based lookups, and null fields allowed on either side.
 */
package uk.ac.belveno.vazels.query.key;

public class LocalSnapshotSelectorKey implements SelectorKey {

  public final String title;
  public final String actor;

  public LocalSnapshotSelectorKey(String title, String actor) {
    this.title = title;
    this.actor = actor;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Actor is folded in before title: with both null the result is 31 * 31 = 961.
    result = prime * result
        + ((actor == null) ? 0 : actor.hashCode());
    result = prime * result
        + ((title == null) ? 0 : title.hashCode());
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
    LocalSnapshotSelectorKey other = (LocalSnapshotSelectorKey) obj;
    if (actor == null) {
      if (other.actor != null)
        return false;
    } else if (!actor.equals(other.actor))
      return false;
    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    return true;
  }

}
