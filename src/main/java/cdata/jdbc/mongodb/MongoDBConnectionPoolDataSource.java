/*
 * Adds pooled-connection support to MongoDBDataSource by opening an ordinary connection through
 * the inherited getConnection and wrapping it in MongoDBPooledConnection.
 */
package cdata.jdbc.mongodb;

import AlvaTia.ConnectionHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class MongoDBConnectionPoolDataSource extends MongoDBDataSource implements ConnectionPoolDataSource {
    public MongoDBConnectionPoolDataSource() {
    }

    public MongoDBConnectionPoolDataSource(String url) {
        super(url);
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // The null credentials mean no user or password entries are added to the connection
        // properties.
        return this.getPooledConnection((String)null, (String)null);
    }

    @Override
    public PooledConnection getPooledConnection(String userName, String password) throws SQLException {
        Connection conn = this.getConnection(userName, password);
        // Guards against a null connection, which java.sql.Driver.connect is allowed to return for
        // a URL it does not accept.
        if (conn == null) {
            throw ConnectionHelper.createException("Invalid physical connection.");
        } else {
            return new MongoDBPooledConnection(conn);
        }
    }
}
