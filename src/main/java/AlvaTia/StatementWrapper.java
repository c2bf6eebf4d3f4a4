package AlvaTia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The Statement handed to applications: passes every call to the driver's statement.
 */
public class StatementWrapper implements Statement {
    private final Statement statement;

    public StatementWrapper(Statement statement) {
        this.statement = statement;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        this.statement.addBatch(sql);
    }

    @Override
    public void cancel() throws SQLException {
        this.statement.cancel();
    }

    @Override
    public void clearBatch() throws SQLException {
        this.statement.clearBatch();
    }

    @Override
    public void clearWarnings() throws SQLException {
        this.statement.clearWarnings();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        this.statement.closeOnCompletion();
    }

    @Override
    public void close() throws SQLException {
        this.statement.close();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return this.statement.executeBatch();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return this.statement.executeQuery(sql);
    }

    @Override
    public int executeUpdate(String sql, int[] x) throws SQLException {
        return this.statement.executeUpdate(sql, x);
    }

    @Override
    public int executeUpdate(String sql, String[] x) throws SQLException {
        return this.statement.executeUpdate(sql, x);
    }

    @Override
    public int executeUpdate(String sql, int value1) throws SQLException {
        return this.statement.executeUpdate(sql, value1);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return this.statement.executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql, int[] x) throws SQLException {
        return this.statement.execute(sql, x);
    }

    @Override
    public boolean execute(String sql, String[] x) throws SQLException {
        return this.statement.execute(sql, x);
    }

    @Override
    public boolean execute(String sql, int value1) throws SQLException {
        return this.statement.execute(sql, value1);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return this.statement.execute(sql);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.statement.getConnection();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return this.statement.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return this.statement.getFetchSize();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return this.statement.getGeneratedKeys();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return this.statement.getMaxFieldSize();
    }

    @Override
    public int getMaxRows() throws SQLException {
        return this.statement.getMaxRows();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return this.statement.getMoreResults();
    }

    @Override
    public boolean getMoreResults(int value0) throws SQLException {
        return this.statement.getMoreResults(value0);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return this.statement.getQueryTimeout();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return this.statement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return this.statement.getResultSetHoldability();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return this.statement.getResultSetType();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return this.statement.getResultSet();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return this.statement.getUpdateCount();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return this.statement.getWarnings();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return this.statement.isCloseOnCompletion();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return this.statement.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return this.statement.isPoolable();
    }

    @Override
    public void setCursorName(String x) throws SQLException {
        this.statement.setCursorName(x);
    }

    @Override
    public void setEscapeProcessing(boolean x) throws SQLException {
        this.statement.setEscapeProcessing(x);
    }

    @Override
    public void setFetchDirection(int value0) throws SQLException {
        this.statement.setFetchDirection(value0);
    }

    @Override
    public void setFetchSize(int value0) throws SQLException {
        this.statement.setFetchSize(value0);
    }

    @Override
    public void setMaxFieldSize(int value0) throws SQLException {
        this.statement.setMaxFieldSize(value0);
    }

    @Override
    public void setMaxRows(int value0) throws SQLException {
        this.statement.setMaxRows(value0);
    }

    @Override
    public void setPoolable(boolean x) throws SQLException {
        this.statement.setPoolable(x);
    }

    @Override
    public void setQueryTimeout(int value0) throws SQLException {
        this.statement.setQueryTimeout(value0);
    }
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.statement.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || this.statement.isWrapperFor(iface);
    }
}
