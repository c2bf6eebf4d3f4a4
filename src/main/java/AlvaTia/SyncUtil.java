/*
 * Static wrappers for monitor wait and notify and for basic map and collection access.
 */
package AlvaTia;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class SyncUtil {
    /**
     * The caller must hold o's monitor, as Object.notifyAll requires, or
     * IllegalMonitorStateException is thrown.
     */
    public static void notifyAllOn(Object o) {
        o.notifyAll();
    }

    public static void waitOn(Object o, int ms) {
        try {
            o.wait(ms);
        } catch (InterruptedException ie) {
            // The interruption is passed to ThreadSupport instead of being thrown.
            ThreadSupport.handleInterrupt(ie);
        }
    }

    public static Object getFromMap(Map map, Object key) {
        return map.get(key);
    }

    public static void putInMap(Map map, Object key, Object val) {
        map.put(key, val);
    }

    public static ObjectIterator keysIterator(Map map) {
        if (map instanceof Hashtable) {
            // A Hashtable is cloned first so its keys are iterated from a copy; other maps are
            // iterated directly.
            map = (Map) ((Hashtable) map).clone();
        }

        return iteratorOf(map.keySet());
    }

    public static ObjectIterator iteratorOf(Collection coll) {
        return new CollectionIterator(coll.iterator());
    }

    public static int mapSize(Map map) {
        return map.size();
    }
}
