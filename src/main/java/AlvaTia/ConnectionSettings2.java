package AlvaTia;

/**
 * The connection's properties, looked up by name without regard to case; a property that is not
 * set is null.
 */
public abstract class ConnectionSettings2 {
    public abstract String getProperty(String name);

    /** The connection's logger, or null. */
    public Connection4 getLogger() {
        return null;
    }
}
