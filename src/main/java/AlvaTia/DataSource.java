package AlvaTia;

/**
 * A provider that a connection's SQL and metadata run on; a provider may wrap another.
 */
public interface DataSource {
    /** The tables of the given types (TABLE, VIEW) in a schema; null types mean all. */
    TableInfo[] getTables(String catalog, String schema, String tablePattern, String[] types) throws Exception;

    /** The columns of a table; a null column pattern means all. */
    ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    /** The provider this one wraps, or null. */
    DataSource getWrapped() throws Exception;
}
