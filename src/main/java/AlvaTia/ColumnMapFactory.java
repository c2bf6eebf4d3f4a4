package AlvaTia;

/**
 * The known columns of a table, for resolving the columns a statement names.
 */
final class ColumnMapFactory {
    private ColumnMapFactory() {
    }

    /** The table's columns as the provider reports them, or null when it knows none. */
    static ColumnMap load(ConnectionSettings2 settings, String catalog, String schema, String table) throws Exception {
        ColumnInfo2[] columns = settings.getColumns(catalog, schema, table);
        if (columns == null || columns.length == 0) {
            return null;
        }
        return new ColumnMap(columns);
    }
}
