/*
 * Iterates a result already held in memory, reading each value by normalized column name from the
 * current row and converting that text to the requested type. The row count is captured at
 * construction; a cursor built with countUnknown reports -1 instead, and a result with no columns
 * reports the count as an update count.
 */
package AlvaTia;

final class RowCursor implements RowSource {
    private final ResultHolder source;
    private int rowCount = 0;
    /**
     * Starts before the first row; next() must be called before any getValue.
     */
    private int rowIndex = -1;
    private boolean countUnknown = false;

    public RowCursor(ResultHolder source) throws DriverException {
        this(source, false);
    }

    public RowCursor(ResultHolder source, boolean countUnknown) throws DriverException {
        this.source = source;
        rowCount = source.rows.size();
        this.countUnknown = countUnknown;
    }

    @Override
    public boolean isDone() throws Exception {
        // Never reports done; iteration ends when next() returns false.
        return false;
    }

    @Override
    public boolean next() throws Exception {
        // Checked against the live list size rather than the captured rowCount.
        boolean res = rowIndex + 1 < source.rows.size();
        if (res) {
            rowIndex++;
        }
        return res;
    }

    @Override
    public boolean isNullAt(int index) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return source.columns;
    }

    @Override
    public Object getValue(int index) throws Exception {
        return getValue(index, (source.columns[index]).getDataType());
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        // Looked up by normalized name, so two columns whose names normalize alike read the same
        // value.
        String value = source.rows.get(rowIndex).getValue(StringUtils.normalizeName((source.columns[index]).getName()));
        return ReadLevel.DEFAULT.convert((Object) value, type, 255);
    }

    @Override
    public int getColumnCount() {
        return source.columns.length;
    }

    @Override
    public int getRowCount() {
        return countUnknown ? -1 : rowCount;
    }

    /** A write's result has no columns and a row for each document it changed. */
    @Override
    public int getUpdateCount() {
        return source.columns.length == 0 ? rowCount : -1;
    }

    @Override
    public void setListener(RowListener listener) {
    }
}
