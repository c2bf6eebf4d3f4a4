package AlvaTia;

import java.sql.Connection;

/**
 * The session behind one JDBC connection: the Connection2 it works on, and the JDBC connection
 * that owns it.
 */
public abstract class DriverSession {
    private Connection owner;

    public abstract Connection2 getConnection();

    public Connection getOwner() {
        return this.owner;
    }

    public void setOwner(Connection owner) {
        this.owner = owner;
    }
}
