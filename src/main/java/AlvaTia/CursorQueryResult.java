package AlvaTia;

/**
 * The rows of a command's cursor (an aggregate pipeline's output) as a statement's result: each
 * row of the iterator holds the values of the given columns in their order.
 */
final class CursorQueryResult implements AlterColumnRequest {
    private final ColumnInfo2[] columns;
    private final CursorIterator rows;
    private int skip;

    /**
     * @param skip the number of leading rows passed over before the first one given
     */
    public CursorQueryResult(ColumnInfo2[] columns, CursorIterator rows, int skip, ConnectionConfig config) {
        this.columns = columns == null ? new ColumnInfo2[0] : columns;
        this.rows = rows;
        this.skip = skip;
    }

    @Override
    public boolean next() throws Exception {
        while (this.skip > 0) {
            this.skip--;
            if (!this.rows.moveNext()) {
                return false;
            }
        }
        return this.rows.moveNext();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        return ReadLevel.DEFAULT.convert(this.rows.getValue(column), sqlType, 255);
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }
}
