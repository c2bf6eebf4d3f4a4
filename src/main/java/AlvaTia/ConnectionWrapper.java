package AlvaTia;

import java.sql.Connection;

public class ConnectionWrapper {
    public Connection connection;
    public boolean autoCommit = true;
    public boolean closeOnRelease = true;

    public ConnectionWrapper(Connection connection) {
        this(connection, true);
    }

    public ConnectionWrapper(Connection conn, boolean autoCommit) {
        connection = conn;
        this.autoCommit = autoCommit;
    }
}
