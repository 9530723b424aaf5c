/*
 * Keeps pool elements in a HashMap that is not synchronized, so keys need consistent equals and
 * hashCode.
 */
package uk.ac.belveno.vazels.workload.pool;

import java.util.HashMap;
import java.util.Map;

public class PoolImpl<T> implements Pool<T> {

  private final Map<Object, T> pool;
  
  public PoolImpl() {
    this.pool = new HashMap<>();
  }
  
  @Override
  public void add(Object key, T element) {
    // An equal key replaces the earlier element and leaves the size unchanged.
    pool.put(key, element);
  }

  @Override
  public T get(Object key) {
    return pool.get(key);
  }

  @Override
  public int getSize() {
    return pool.size();
  }

}
