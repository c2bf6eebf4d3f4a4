package AlvaTia;

public interface ParserListener {

    /** Add a warning. */
    void warn(String msg);

    /** Add an error. */
    void error(String msg);

    /** Create an index. */
    void createIndex(String virtTab, String key, String name, boolean isAsc);

    /** Drop a table. */
    void dropTable(String name);

    /** Add an error at the position. */
    void setErrorAt(int pos, String msg);

    /** Set the arguments of a command. */
    void setArguments(String command, String[] args);

    /** Alter a table. */
    void alterTable(String virtTab);

    /** Create a view. */
    void createView(String name);

    /** Rename a table. */
    void renameTable(String name);

    /** Specifies default value for a column. */
    void setDefault(String value, String doc);

    /** Add a column to a table. */
    void addColumn(String dbname, String table, String field, boolean nullable);

    /** Drop a column from a table. */
    void dropColumn(String virtTab, String key);
}
