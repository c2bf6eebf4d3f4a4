package AlvaTia;

/**
 * A server version, and the wire features it brings.
 */
public abstract class Version {
    public abstract int getMajor();

    public abstract int getMinor();

    /** Servers from 3.6 on take commands as OP_MSG (with $db in the body) instead of OP_QUERY on db.$cmd. */
    public boolean usesOpMsg() {
        return getMajor() > 3 || (getMajor() == 3 && getMinor() >= 6);
    }

    /** The driver talks to servers from 3.0 on (wire version 3 and up). */
    public boolean isWireVersionSupported() {
        return getMajor() >= 3;
    }

    /** The listCollections command exists from 3.0 on; older servers list system.namespaces. */
    public boolean supportsListCollections() {
        return getMajor() >= 3;
    }

    /** Collection validators ($jsonSchema rules in the collection options) exist from 3.2 on. */
    public boolean supportsValidator() {
        return getMajor() > 3 || (getMajor() == 3 && getMinor() >= 2);
    }

    /** The find and getMore commands exist from 3.2 on; older servers take OP_QUERY with $query. */
    public boolean supportsFindCommand() {
        return getMajor() > 3 || (getMajor() == 3 && getMinor() >= 2);
    }
}
