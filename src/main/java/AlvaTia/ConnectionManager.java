package AlvaTia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The process's pools of idle connections, by pool key.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final Hashtable<String, ArrayList<Connection2>> pools = new Hashtable<String, ArrayList<Connection2>>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /** Closes and forgets the idle connections pooled under the key. */
    public synchronized void clearPool(String poolKey) throws Exception {
        ArrayList<Connection2> pool = this.pools.remove(poolKey);
        if (pool != null) {
            for (Connection2 connection : pool) {
                connection.close();
            }
        }
    }

    public synchronized void clearAllPools() throws Exception {
        for (String poolKey : new ArrayList<String>(this.pools.keySet())) {
            this.clearPool(poolKey);
        }
    }
}
