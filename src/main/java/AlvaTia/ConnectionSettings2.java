package AlvaTia;

/**
 * The connection's properties, looked up by name without regard to case; a property that is not
 * set is null.
 */
public abstract class ConnectionSettings2 {
    public abstract String getProperty(String name);

    /** The connection's logger, or null. */
    public Connection4 getLogger() {
        return null;
    }

    /** The provider this connection runs on, or null while it has none; connections with one override this. */
    public DataSource getSource() {
        return null;
    }

    public boolean hasSource() {
        return getSource() != null;
    }

    /** The provider's tables (collections) of a schema: the one named table, or all when table is null. */
    public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
        return named(hasSource() ? getSource().getTables(catalog, schema, table, new String[]{"TABLE"}) : null, table);
    }

    /** The provider's views of a schema: the one named table, or all when table is null. */
    public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
        return named(hasSource() ? getSource().getTables(catalog, schema, table, new String[]{"VIEW"}) : null, table);
    }

    private static TableInfo[] named(TableInfo[] tables, String table) {
        if (tables == null) {
            return new TableInfo[0];
        }
        if (table == null) {
            return tables;
        }
        java.util.ArrayList<TableInfo> found = new java.util.ArrayList<TableInfo>();
        for (TableInfo t : tables) { // exact matches first, then those differing in case only
            if (table.equals(t.getName())) {
                found.add(t);
            }
        }
        for (TableInfo t : tables) {
            if (!table.equals(t.getName()) && table.equalsIgnoreCase(t.getName())) {
                found.add(t);
            }
        }
        return found.toArray(new TableInfo[0]);
    }

    /** The provider's columns of a table; none while the connection has no provider. */
    public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
        return hasSource() ? getSource().getColumns(catalog, schema, table, null) : new ColumnInfo2[0];
    }

    /** The catalog of the connection's schemas when a call names none (CustomizedDefaultCatalogName), or null. */
    public String getDefaultCatalog() {
        return getProperty("CustomizedDefaultCatalogName");
    }

    /**
     * Drops the metadata the connection keeps (SYS_CLEARMETADATACACHE): cacheType is All, Tables,
     * Views, TableColumns, Procedures or ProcedureParameters, name a table or procedure or null for
     * all. The provider's metadata is read from the server on each call, so only a provider that
     * keeps some (a DataSource that is also a MetadataCache) has any to drop.
     */
    public void clearMetadataCache(String cacheType, String name) throws Exception {
        if (getSource() instanceof MetadataCache) {
            ((MetadataCache) getSource()).clearMetadataCache(cacheType, name);
        }
    }
}
