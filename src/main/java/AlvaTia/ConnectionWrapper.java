/*
 * Wraps a JDBC connection so that every delegated call first passes through open(), which rejects
 * use after this handle's close and, when the underlying connection has closed, tells the owning
 * pooled connection through event code 2 before throwing. close marks only this handle and raises
 * event code 1 on the owner, leaving the underlying connection open, while isClosed and isValid
 * combine both states. The client info setters convert other SQL errors into
 * SQLClientInfoException, the only checked exception their Connection signatures allow. A handle
 * built without an owner fires no events at all.
 */
package AlvaTia;

import cdata.jdbc.mongodb.MongoDBPooledConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection handed out over another one. As the logical connection of a pooled connection it
 * passes every call to the physical connection, and its close tells the pooled connection's
 * listeners that it closed while the physical connection stays open.
 */
public class ConnectionWrapper implements Connection {
    /**
     * The connection that every delegated call reaches through open(); it is public, so other code
     * can read or replace it directly.
     */
    public Connection connection;
    public boolean autoCommit = true;
    public boolean closeOnRelease = true;
    /**
     * Null unless built by the pooled-connection constructor; only then are connection events
     * fired.
     */
    private MongoDBPooledConnection owner;
    /**
     * Closed state of this handle alone, independent of the underlying connection.
     */
    private boolean closed;

    public ConnectionWrapper(Connection connection) {
        this(connection, true);
    }

    public ConnectionWrapper(Connection conn, boolean autoCommit) {
        connection = conn;
        this.autoCommit = autoCommit;
    }

    /** The logical connection of a pooled connection over its physical connection. */
    public ConnectionWrapper(Connection physicalConnection, MongoDBPooledConnection owner) {
        this(physicalConnection, true);
        this.owner = owner;
    }

    /** The physical connection, for a logical connection that is still open. */
    private Connection open() throws SQLException {
        // Checked first, so a closed handle reports its own message even when the underlying
        // connection is also closed.
        if (this.closed) {
            throw ConnectionHelper.createException("The connection is closed.");
        }
        // Every delegated call asks the underlying connection whether it is closed, so each call
        // pays for that check.
        if (this.connection.isClosed()) {
            SQLException ex = ConnectionHelper.createException("The physical connection is closed.");
            if (this.owner != null) {
                // The owner hears of the failure, with the exception attached, before the caller
                // receives it; close uses event code 1 instead.
                this.owner.fireConnectionEvent(2, ex);
            }
            throw ex;
        }
        return this.connection;
    }

    /** Closes this handle only: the pooled connection's listeners are told, and the physical connection stays open. */
    @Override
    public void close() throws SQLException {
        // A second close returns without firing another event, keeping close idempotent as
        // Connection requires.
        if (this.closed) {
            return;
        }
        // The flag is set before notifying, so a listener that calls back into this handle already
        // sees it closed.
        this.closed = true;
        if (this.owner != null) {
            this.owner.fireConnectionEvent(1, null);
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Closed if either this handle or the underlying connection is, so an open handle over a
        // dead connection still reports closed.
        return this.closed || this.connection.isClosed();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // A closed handle is reported invalid without contacting the underlying connection;
        // otherwise the timeout is passed straight through.
        return !this.closed && this.connection.isValid(timeout);
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // A null executor is rejected before anything is scheduled.
        if (executor == null) {
            throw ConnectionHelper.createException("The executor must not be null.");
        }
        // The close runs on the executor, so abort may return before this handle is marked closed;
        // it closes only this handle, and a close failure is dropped.
        executor.execute(() -> {
            try {
                this.close();
            } catch (SQLException ex) {
                // abort gives no way to report a failure to close.
            }
        });
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper answers first, so unwrapping to Connection or ConnectionWrapper returns this
        // handle rather than the underlying one, even after close.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.open().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Short-circuits, so only interfaces this handle does not implement reach the underlying
        // connection, and only those can throw for a closed handle.
        return iface.isInstance(this) || this.open().isWrapperFor(iface);
    }

/**
 * Every method from here on reaches the underlying connection through open(), so each throws once
 * this handle or that connection is closed.
 */
@Override
    public void clearWarnings() throws SQLException {
        this.open().clearWarnings();
    }

    @Override
    public void commit() throws SQLException {
        this.open().commit();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return this.open().createArrayOf(typeName, elements);
    }

    @Override
    public Blob createBlob() throws SQLException {
        return this.open().createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        return this.open().createClob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return this.open().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return this.open().createSQLXML();
    }

    @Override
    public Statement createStatement() throws SQLException {
        return this.open().createStatement();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.open().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.open().createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return this.open().createStruct(typeName, attributes);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return this.open().getAutoCommit();
    }

    @Override
    public String getCatalog() throws SQLException {
        return this.open().getCatalog();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return this.open().getClientInfo();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return this.open().getClientInfo(name);
    }

    @Override
    public int getHoldability() throws SQLException {
        return this.open().getHoldability();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return this.open().getMetaData();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return this.open().getNetworkTimeout();
    }

    @Override
    public String getSchema() throws SQLException {
        return this.open().getSchema();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return this.open().getTransactionIsolation();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return this.open().getTypeMap();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return this.open().getWarnings();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return this.open().isReadOnly();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return this.open().nativeSQL(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.open().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.open().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return this.open().prepareCall(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return this.open().prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return this.open().prepareStatement(sql, columnNames);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.open().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.open().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return this.open().prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.open().prepareStatement(sql);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        this.open().releaseSavepoint(savepoint);
    }

    @Override
    public void rollback() throws SQLException {
        this.open().rollback();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        this.open().rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The setting lands on the underlying connection and stays in effect there after this
        // handle closes, since close does not restore it.
        this.open().setAutoCommit(autoCommit);
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        this.open().setCatalog(catalog);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        this.open().setHoldability(holdability);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.open().setReadOnly(readOnly);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return this.open().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return this.open().setSavepoint(name);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        this.open().setSchema(schema);
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        // Like the other setters, the isolation level persists on the underlying connection beyond
        // this handle's lifetime.
        this.open().setTransactionIsolation(level);
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        this.open().setTypeMap(map);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // An SQLClientInfoException from the underlying connection is rethrown untouched, so its
        // map of failed properties survives.
        try {
            this.open().setClientInfo(name, value);
        } catch (SQLClientInfoException ex) {
            throw ex;
        } catch (SQLException ex) {
            // Any other SQLException, including the closed-handle error from open(), is wrapped
            // with a null failed-property map and the original as cause.
            throw new SQLClientInfoException(ex.getMessage(), null, ex);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            this.open().setClientInfo(properties);
        } catch (SQLClientInfoException ex) {
            throw ex;
        } catch (SQLException ex) {
            // Same conversion as the single-property setter above.
            throw new SQLClientInfoException(ex.getMessage(), null, ex);
        }
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        // Executor and timeout pass through unchanged; checking them is left to the underlying
        // connection.
        this.open().setNetworkTimeout(executor, milliseconds);
    }
}
