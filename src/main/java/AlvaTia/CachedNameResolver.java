/*
 * Resolves a name to a NameEntry through one cache keyed by the normalized name. The cache is
 * static, so every instance and connection shares the same entries.
 */
package AlvaTia;

import java.util.Hashtable;

class CachedNameResolver {
    private static Hashtable<String, NameEntry> cacheByName = new Hashtable<>();
    protected String name = null;
    protected Connection4 owner = null;

    public CachedNameResolver(String string, Connection4 connection) {
        this.name = string;
        this.owner = connection;
    }

    protected NameEntry getOrCreateEntry() {
        NameEntry entry;
        // Names that normalize to the same string share one entry, which is created on first
        // lookup with 0 as its first argument.
        String string = StringUtils.normalizeName(this.name, true);
        if (cacheByName.containsKey(string)) {
            entry = cacheByName.get(string);
        } else {
            entry = new NameEntry(0, string);
            cacheByName.put(string, entry);
        }
        return entry;
    }
}
