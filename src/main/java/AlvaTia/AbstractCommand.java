/*
 * Base class for commands that subclasses complete with activity checks, parameter support,
 * copying for another connection and execution. Lifecycle hooks (open, close, onStart, onEnd)
 * default to doing nothing, and getInfo defaults to null, so subclasses override only the hooks
 * they need. Static helpers compare two column sets, join column names for text, and fetch a query
 * result that must hold exactly one row.
 */
package AlvaTia;

abstract class AbstractCommand {

    public abstract boolean isActive();
    public abstract boolean supportsParams(ColumnInfo2[] columns);

    public abstract AbstractCommand prepareCopy(
        Connection2 connection, CommandExecutor waiter, TableIdentifier table, StatementBuilder builder
    );

    public abstract Object execute(String nativeQuery, ExecutionContext parameters)
        throws Exception;

    public void open() throws Exception {}

    public void close() throws Exception {}

    public ExecutionContext getInfo(SqlCommand command, String sqlText, String params)
            throws Exception {
        // not supported by default
        return null;
    }

    public void onStart(ExecutionContext pref) throws Exception {}

    public void onEnd(ExecutionContext pref) throws Exception {}

    /**
     * True when both arrays have the same length and every right-hand column name is found in a
     * map built from the left-hand columns, so column order does not matter.
     */
    protected static boolean sameSignature(
        ColumnInfo2[] lhsColumns, ColumnInfo2[] rhsColumns
    ) {
        if (lhsColumns.length != rhsColumns.length) {
            return false;
        }
        ColumnMap rhsMap = new ColumnMap(lhsColumns);

        for (int i = 0; i < lhsColumns.length; ++i) {
            if (!rhsMap.contains(rhsColumns[i].getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins the names with ", " and no trailing separator, e.g. columns a and b give "a, b"; an
     * empty array gives "".
     */
    protected static String joinNames(ColumnInfo2[] list)
    {
        StringBuilder buf = new StringBuilder();
        for (ColumnInfo2 ci : list) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(ci.getName());
        }
        return buf.toString();
    }

    /**
     * Prepares the filter as a parsed statement and executes it, then returns the first row's
     * values in column order, or null when no row comes back.
     */
    protected static Object[] fetchSingleRecord(
            CommandExecutor query, String filter, ExecuteOptions options
    ) throws Exception {
        StatementHandle stmt = null;
        AlterColumnRequest rs = null;

        try {
            stmt = query.prepare(
                new ExecuteCommand(ParsedStatement.parse(filter), 1)
            );
            rs = query.execute(stmt, options, 0);

            if (!rs.next()) {
                return null;
            }

            Object[] res = new Object[rs.getColumns().length];
            for (int i = 0; i < res.length; ++i) {
                res[i] = rs.getValue(i);
            }

            // A second row means the filter was not unique, so this fails rather than silently
            // returning one of several records.
            if (rs.next()) {
                throw new Exception(
                    "More than one record retrieved from Server."
                );
            }
            return res;
        } finally {
            // The result set is closed before the statement, and close failures are swallowed so
            // that they cannot replace the returned row or an exception already being thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {}
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {}
            }
        }
    }
}
