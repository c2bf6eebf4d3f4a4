package AlvaTia;

/**
 * The rows of a query read page by page from the server (PagedResultSet) as a statement's result:
 * each row holds the values of the given columns in their order.
 */
final class CursorResult implements AlterColumnRequest {
    private final ColumnInfo2[] columns;
    private final PagedResultSet rows;

    public CursorResult(ColumnInfo2[] columns, PagedResultSet rows, ConnectionConfig config) {
        this.columns = columns == null ? new ColumnInfo2[0] : columns;
        this.rows = rows;
    }

    @Override
    public boolean next() throws Exception {
        return this.rows.nextRow();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        return ReadLevel.DEFAULT.convert(this.rows.getObject(column), sqlType, 255);
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }

    @Override
    public void close() throws Exception {
        this.rows.close();
    }
}
