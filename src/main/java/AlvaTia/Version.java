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
}
