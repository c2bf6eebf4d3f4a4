/*
 * Holds byte arrays under string keys in a synchronized Hashtable; load gives null for keys never
 * stored.
 */
package AlvaTia;

import java.util.Hashtable;

class ByteArrayCache {

    private Hashtable entries = new Hashtable();

    public void store(String key, byte[] data) {
        entries.put(key, data);
    }

    public byte[] load(String key) {
        if (entries.containsKey(key))
            return (byte[]) entries.get(key);

        return null;
    }
}
