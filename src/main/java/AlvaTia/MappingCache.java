/*
 * Keeps value arrays keyed by integer mapping id, each wrapped in a CacheEntry that also receives
 * this cache, and creates one shared DataStore lazily on first request.
 */
package AlvaTia;

import java.util.Hashtable;

class MappingCache {

  private Hashtable<Integer, CacheEntry> entries = new Hashtable();
  private DataStore defaultStore;

  public MappingCache() {
  }

  public void put(int mappingId, Object[] values) {
    // A null array is ignored, so any existing entry stays. Otherwise the old entry for the id is
    // dropped before the new one is stored.
    if (values != null) {
      if (this.containsKey(mappingId)) {
        this.remove(mappingId);
      }
      CacheEntry entry = new CacheEntry(this, values);
      this.entries.put(mappingId, entry);
    }
  }

  public void remove(int mappingId) {
    if (this.containsKey(mappingId)) {
      this.entries.remove(mappingId);
    }
  }

  public boolean containsKey(int mappingId) {
    if (this.entries.containsKey(mappingId)) {
      return true;
    }
    return false;
  }

  public CacheEntry get(int mappingId) {
    if (this.containsKey(mappingId)) {
      return this.entries.get(mappingId);
    }
    return null;
  }

  DataStore getDefaultStore() {
    if (this.defaultStore == null) {
      this.defaultStore = new DataStore();
    }
    return this.defaultStore;
  }
}
