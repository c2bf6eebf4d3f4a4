package AlvaTia;

/**
 * The result of a statement that ran and gives no rows: the columns a query would have had
 * (none for a statement that is not a query).
 */
public class SuccessResult implements AlterColumnRequest {
    private final ColumnInfo2[] columns;
    private final int updateCount;

    /** A statement that is not a query, or that the provider had nothing to run for. */
    public SuccessResult() {
        this(0);
    }

    /** A write that changed the given number of rows. */
    public SuccessResult(int updateCount) {
        this.columns = new ColumnInfo2[0];
        this.updateCount = updateCount;
    }

    /** A query whose rows are known to be none (for example LIMIT 0). */
    public SuccessResult(ColumnInfo2[] columns) {
        this.columns = columns == null ? new ColumnInfo2[0] : columns;
        this.updateCount = -1;
    }

    @Override
    public boolean next() throws Exception {
        return false;
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
        throw new DriverException("SuccessResult", ErrorMessages.format("The result has no current row."));
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        return getValue(column);
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }

    @Override
    public int getRowCount() throws Exception {
        return 0;
    }

    /** The rows a write changed; -1 for a query's result. */
    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }
}
