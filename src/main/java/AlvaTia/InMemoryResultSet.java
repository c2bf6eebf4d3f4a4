/*
 * Buffers rows as object arrays and walks them with a cursor over fixed column metadata. Rows are
 * appended with addRow, then next moves the cursor from before the first row onward and getValue
 * reads from the row under it, using the ReadLevel converter when another type is asked for; reset
 * empties the rows and rewinds but keeps the columns.
 */
package AlvaTia;

import java.util.ArrayList;

class InMemoryResultSet implements AlterColumnRequest {

    private ArrayList<Object[]> rows;
    private ColumnInfo2[] columns;
    /**
     * Index of the current row; -1 means before the first row, so next must succeed before
     * getValue can read anything.
     */
    private int cursor;
    private ReadLevel converter;

    public InMemoryResultSet(ColumnInfo2[] cols, ReadLevel converter) {
        this.rows = new ArrayList();
        this.cursor = -1;
        this.columns = cols;
        this.converter = converter;
    }

    public void addRow(Object[] val) {
        this.rows.add(val);
    }

    @Override
    public boolean previous() throws Exception {
        if (this.cursor == 0) {
            return false;
        } else {
            --this.cursor;
            return true;
        }
    }

    @Override
    public boolean next() throws Exception {
        // Stops at the last row: with 3 rows, calls move the cursor -1→0→1→2 and the fourth
        // returns false; with no rows, -1 already equals size-1, so the first call returns false.
        if (this.cursor == this.rows.size() - 1) {
            return false;
        } else {
            ++this.cursor;
            return true;
        }
    }

    public boolean isBeforeCursor(int row) throws Exception {
        // True only for rows the cursor has already passed; the current row itself does not count.
        return row >= 0 && row < this.cursor;
    }

    public void reset() throws Exception {
        this.cursor = -1;
        this.rows = new ArrayList();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
        return this.rows.get(this.cursor)[column];
    }

    @Override
    public Object getValue(int column, int targetType) throws Exception {
        Object val = this.rows.get(this.cursor)[column];
        if (val == null) {
            return val;
        } else {
            // convert through the text form when the requested type differs from the column type
            if (targetType != this.columns[column].getDataType()) {
                int scale = this.columns[column].getScale();
                val = this.converter.convert((Object) String.valueOf(val), targetType, scale);
            }

            return val;
        }
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }

    @Override
    public int getRowCount() throws Exception {
        return -1;
    }

    public void setListener(EventListener listener) {
    }
}
