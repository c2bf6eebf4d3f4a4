package AlvaTia;

/**
 * The internal result cursor of an executed statement: its columns and, row by row, their values.
 * Columns are numbered from 0.
 */
public interface AlterColumnRequest {
    /** Moves to the next row; false when there is none. */
    boolean next() throws Exception;

    /** Moves back one row; a forward-only cursor answers false. */
    default boolean previous() throws Exception {
        return false;
    }

    ColumnInfo2[] getColumns() throws Exception;

    /** The value in the type of its column. */
    default Object getValue(int column) throws Exception {
        return getValue(column, getColumns()[column].getDataType());
    }

    /** The value converted to the given java.sql.Types code. */
    Object getValue(int column, int sqlType) throws Exception;

    int getColumnCount();

    /** The number of rows, or -1 when it is not known. */
    default int getRowCount() throws Exception {
        return -1;
    }

    /** The rows a write changed, or -1 when the cursor holds the rows of a query. */
    default int getUpdateCount() {
        return -1;
    }

    default void close() throws Exception {
    }

    /** The cursor whose rows this one answers: itself, unless it reads them from another. */
    default AlterColumnRequest getColumnSource() {
        return this;
    }
}
