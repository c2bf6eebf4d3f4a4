package AlvaTia;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * java.sql.Statement over a DriverSession: parses the SQL, hands it to the session's connection,
 * and answers the result cursor as a ResultSet of the product's class factory, or the number of
 * rows a write changed.
 */
public class StatementBase extends WrapperBase implements Statement {
    protected final DriverSession session;
    /** The product's kind of statement, as the product's subclass gives it. */
    protected final int statementType;
    protected final int resultSetType;
    protected final int resultSetConcurrency;
    protected final int resultSetHoldability;
    private boolean closed;
    private ResultSet resultSet;
    private int updateCount = -1;
    private int maxRows;
    private int fetchSize;
    private int fetchDirection = ResultSet.FETCH_FORWARD;
    private int queryTimeout;
    private int maxFieldSize;
    private boolean poolable;
    private boolean closeOnCompletion;
    private final ArrayList<String> batch = new ArrayList<String>();

    public StatementBase(DriverSession session, int statementType, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (session == null) {
            throw ConnectionHelper.createException("The session must not be null.");
        }
        this.session = session;
        this.statementType = statementType;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
    }

    /** A statement of no session, for a subclass that gives none: it has no connection to run on. */
    protected StatementBase() {
        this.session = null;
        this.statementType = 0;
        this.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
        this.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
        this.resultSetHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    protected void checkOpen() throws SQLException {
        if (this.closed) {
            throw ConnectionHelper.createException("The statement is closed.");
        }
    }

    /** The parsed statement; SQL the parser cannot read fails with the parser's reason. */
    protected static ParsedStatement parse(String sql) throws SQLException {
        if (sql == null || sql.trim().length() == 0) {
            throw ConnectionHelper.createException("The SQL statement is empty.");
        }
        ParsedStatement parsed = ParsedStatement.parse(sql);
        if (parsed == null || parsed.getType() == StatementKind.UNPARSED || parsed.getError() != null) {
            Exception error = parsed == null ? null : parsed.getError();
            String reason = error == null ? "The statement could not be parsed." : ExceptionFormatter.format(error);
            throw new SQLException("Malformed SQL statement: " + reason + " SQL: " + sql, "42000", error);
        }
        return parsed;
    }

    /**
     * Runs a parsed statement with its bound values. True when it answered rows (getResultSet),
     * false when it answered a count of changed rows (getUpdateCount).
     */
    protected boolean run(ParsedStatement parsed, ExecuteOptions options) throws SQLException {
        this.checkOpen();
        this.closeResultSet();
        if (isWrite(parsed)) {
            try {
                this.updateCount = this.write(new ParsedStatement[] {parsed}, new ExecuteOptions[] {options})[0];
            } catch (BatchUpdateException ex) {
                throw ConnectionHelper.wrapException((Exception) ex.getCause());
            }
            return false;
        }
        AlterColumnRequest cursor = null;
        try {
            Connection2 connection = this.session.getConnection();
            StatementHandle handle = connection.createStatement(new ExecuteCommand(parsed, this.resultSetType, this.resultSetConcurrency, this.resultSetHoldability));
            cursor = connection.executeQuery(handle, options, 0);
            if (cursor == null) {
                this.updateCount = 0;
                return false;
            }
            int count = cursor.getUpdateCount();
            if (count >= 0) {
                this.updateCount = count;
                cursor.close();
                return false;
            }
            ResultSet rs = ConnectionHelper.getComponentFactory().getClassFactory().createResultSet(cursor, this.session);
            cursor = null;
            ResultSetBase base = rs.unwrap(ResultSetBase.class);
            base.setStatement(this);
            base.setMaxRows(this.maxRows);
            this.resultSet = rs;
            return true;
        } catch (Exception ex) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    ex.addSuppressed(closeError);
                }
            }
            throw ConnectionHelper.wrapException(ex);
        }
    }

    /** INSERT ... VALUES (not into a #TEMP table), UPDATE and DELETE: they run through the provider's batch of write commands. */
    protected static boolean isWrite(ParsedStatement parsed) {
        return (parsed.getInsert() != null && parsed.getInsert().getSelectClause() == null && !String.valueOf(parsed.getInsert().getTableName()).toUpperCase().endsWith("#TEMP"))
                || parsed.getUpdate() != null || parsed.getDelete() != null;
    }

    /**
     * Sends write statements of one kind and table (each with its values) as one write command of the
     * provider; answers the documents each changed, or fails with the counts before the first rejected one.
     */
    protected int[] write(ParsedStatement[] statements, ExecuteOptions[] options) throws SQLException {
        try {
            Connection2 connection = this.session.getConnection();
            WriteExecutor provider = (WriteExecutor) connection.getSource();
            try {
                for (int i = 0; i < statements.length; i++) {
                    StatementHandle handle = connection.createStatement(new ExecuteCommand(statements[i], this.resultSetType, this.resultSetConcurrency, this.resultSetHoldability));
                    provider.addBatchOperation(handle, statements[i], options[i]);
                }
                provider.executeBatch();
            } catch (Exception ex) {
                provider.clearBatch();
                throw ex;
            }
            int[] counts = provider.getUpdateCounts();
            for (int i = 0; i < counts.length; i++) {
                Exception error = provider.getBatchError(i);
                if (error != null) {
                    throw new BatchUpdateException(ExceptionFormatter.format(error), Arrays.copyOf(counts, i), error);
                }
            }
            return counts;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new BatchUpdateException(ExceptionFormatter.format(ex), new int[0], ex);
        }
    }

    private void closeResultSet() throws SQLException {
        this.updateCount = -1;
        if (this.resultSet != null) {
            ResultSet rs = this.resultSet;
            this.resultSet = null;
            rs.close();
        }
    }

    /** Told by a result set of this statement that it closed. */
    void resultSetClosed(ResultSet rs) throws SQLException {
        if (this.closeOnCompletion && !this.closed) {
            this.close();
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (!this.execute(sql)) {
            throw ConnectionHelper.createException("The statement did not return a result set.");
        }
        return this.resultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        if (this.execute(sql)) {
            this.closeResultSet();
            throw ConnectionHelper.createException("The statement returned a result set; use executeQuery.");
        }
        return this.updateCount;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        this.checkOpen();
        return this.run(parse(sql), new ExecuteOptions());
    }

    @Override
    public void close() throws SQLException {
        if (this.closed) {
            return;
        }
        try {
            this.closeResultSet();
        } finally {
            this.closed = true;
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        this.checkOpen();
        return this.maxFieldSize;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        this.checkOpen();
        if (max < 0) {
            throw ConnectionHelper.createException("The maximum field size must not be negative.");
        }
        this.maxFieldSize = max;
    }

    @Override
    public int getMaxRows() throws SQLException {
        this.checkOpen();
        return this.maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        this.checkOpen();
        if (max < 0) {
            throw ConnectionHelper.createException("The maximum number of rows must not be negative.");
        }
        this.maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        this.checkOpen();
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        this.checkOpen();
        return this.queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        this.checkOpen();
        if (seconds < 0) {
            throw ConnectionHelper.createException("The query timeout must not be negative.");
        }
        this.queryTimeout = seconds;
    }

    /** A statement runs to its end on the calling thread; there is nothing to interrupt. */
    @Override
    public void cancel() throws SQLException {
        this.checkOpen();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        this.checkOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        this.checkOpen();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        this.checkOpen();
        return this.resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        this.checkOpen();
        return this.updateCount;
    }

    /** A statement answers one result: moving past it closes the result set. */
    @Override
    public boolean getMoreResults() throws SQLException {
        return this.getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        this.checkOpen();
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN) {
            throw ConnectionHelper.createException("Invalid fetch direction: " + direction);
        }
        this.fetchDirection = direction;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        this.checkOpen();
        return this.fetchDirection;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        this.checkOpen();
        if (rows < 0) {
            throw ConnectionHelper.createException("The fetch size must not be negative.");
        }
        this.fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        this.checkOpen();
        return this.fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        this.checkOpen();
        return this.resultSetConcurrency;
    }

    @Override
    public int getResultSetType() throws SQLException {
        this.checkOpen();
        return this.resultSetType;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        this.checkOpen();
        parse(sql);
        this.batch.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        this.checkOpen();
        this.batch.clear();
    }

    /**
     * Runs the statements of the batch in turn, consecutive writes of one kind and table as one write
     * command of the provider; the first failure stops it.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        this.checkOpen();
        int[] counts = new int[this.batch.size()];
        int i = 0;
        try {
            for (; i < counts.length; i++) {
                ParsedStatement parsed = parse(this.batch.get(i));
                if (isWrite(parsed)) {
                    ArrayList<ParsedStatement> run = new ArrayList<ParsedStatement>();
                    run.add(parsed);
                    while (i + run.size() < counts.length) {
                        ParsedStatement next = parse(this.batch.get(i + run.size()));
                        if (!isWrite(next) || next.getType() != parsed.getType() || !next.getStatement().getTableName().equalsIgnoreCase(parsed.getStatement().getTableName())) {
                            break;
                        }
                        run.add(next);
                    }
                    this.closeResultSet();
                    int[] done;
                    try {
                        done = this.write(run.toArray(new ParsedStatement[0]), new ExecuteOptions[run.size()]);
                    } catch (BatchUpdateException ex) {
                        int[] partial = Arrays.copyOf(counts, i + ex.getUpdateCounts().length);
                        System.arraycopy(ex.getUpdateCounts(), 0, partial, i, ex.getUpdateCounts().length);
                        throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), partial, ex.getCause());
                    }
                    System.arraycopy(done, 0, counts, i, done.length);
                    i += done.length - 1;
                    continue;
                }
                if (this.run(parsed, new ExecuteOptions())) {
                    this.closeResultSet();
                    throw new BatchUpdateException("A statement of the batch returned a result set.", Arrays.copyOf(counts, i));
                }
                counts[i] = this.updateCount;
            }
        } catch (BatchUpdateException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), Arrays.copyOf(counts, i), ex);
        } finally {
            this.batch.clear();
        }
        return counts;
    }

    @Override
    public Connection getConnection() throws SQLException {
        this.checkOpen();
        return this.session.getOwner();
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        this.checkOpen();
        if (current == Statement.CLOSE_CURRENT_RESULT || current == Statement.CLOSE_ALL_RESULTS) {
            this.closeResultSet();
        } else {
            this.resultSet = null;
        }
        this.updateCount = -1;
        return false;
    }

    /** The driver does not report generated keys: the result set is empty. */
    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        this.checkOpen();
        return ConnectionHelper.getComponentFactory().getClassFactory().createResultSet(new EmptyResult(), this.session);
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return this.executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return this.executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return this.executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return this.execute(sql);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return this.execute(sql);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return this.execute(sql);
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        this.checkOpen();
        return this.resultSetHoldability;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        this.checkOpen();
        this.poolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        this.checkOpen();
        return this.poolable;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        this.checkOpen();
        this.closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        this.checkOpen();
        return this.closeOnCompletion;
    }

    /** A result without columns or rows. */
    private static final class EmptyResult implements AlterColumnRequest {
        @Override
        public boolean next() {
            return false;
        }

        @Override
        public ColumnInfo2[] getColumns() {
            return new ColumnInfo2[0];
        }

        @Override
        public Object getValue(int column) throws Exception {
            throw new DriverException("StatementBase", "The result has no rows.");
        }

        @Override
        public Object getValue(int column, int sqlType) throws Exception {
            throw new DriverException("StatementBase", "The result has no rows.");
        }

        @Override
        public int getColumnCount() {
            return 0;
        }
    }
}
