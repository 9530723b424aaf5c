/*
 * Keyed store of elements with lookup by key and a size.
 */
package uk.ac.belveno.vazels.workload.pool;

public interface Pool<T> {

  void add(Object key, T element);
  
  T get(Object key);
  
  int getSize();

}
