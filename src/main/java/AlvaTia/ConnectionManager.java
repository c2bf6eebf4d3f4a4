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

    /**
     * Puts an open connection that its session closed into the pool of its key, unless the pool
     * already holds maxSize; false when it was not taken in.
     */
    public synchronized boolean release(Connection2 connection, int maxSize) {
        ArrayList<Connection2> pool = this.pools.get(connection.getPoolKey());
        if (pool == null) {
            pool = new ArrayList<Connection2>();
            this.pools.put(connection.getPoolKey(), pool);
        }
        if (pool.size() >= maxSize) {
            return false;
        }
        pool.add(connection);
        return true;
    }

    /**
     * Takes from the pool an idle connection opened with the same properties as the new one
     * (UseConnectionPooling=true), or null when there is none.
     */
    public synchronized Connection2 take(Connection2 fresh) {
        ArrayList<Connection2> pool = this.pools.get(fresh.getPoolKey());
        if (pool == null || !fresh.getBooleanProperty("UseConnectionPooling", false)) {
            return null;
        }
        for (int i = 0; i < pool.size(); i++) {
            if (pool.get(i).properties.equals(fresh.properties)) {
                Connection2 idle = pool.remove(i);
                idle.reuse();
                return idle;
            }
        }
        return null;
    }
}
