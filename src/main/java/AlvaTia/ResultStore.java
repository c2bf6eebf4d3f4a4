package AlvaTia;

import java.util.Vector;

/**
 * Temporary tables a connection keeps for the results of its writes, such as LastResultInfo
 * (one row per written document: its _id, success, affected rows and error).
 */
interface ResultStore {
    boolean hasTable(String name) throws Exception;

    /** Creates the named table with these columns. */
    void createTable(String name, ColumnInfo2[] columns) throws Exception;

    /** Sets the columns of the table being written (the stage begun last). */
    void setColumns(ColumnInfo2[] columns) throws Exception;

    /** Adds a row of named values to the table. */
    void addRow(String table, ValueMapper row) throws Exception;

    /** Adds a row of values in column order to the table. */
    void insertRow(TableIdentifier table, Vector values) throws Exception;

    /** Removes every row of the named table. */
    void clearTable(String name) throws Exception;

    /** The rows held for the named table, as named values (for a batch write: one per statement). */
    ValueMapper[] getFields(String table) throws Exception;
}
