package AlvaTia;

/**
 * The registry of the system tables: the FROM of a statement names one of these (in any case) to read
 * the connection's metadata by SQL.
 */
public final class SystemTables {
    /** The names of the system tables, as their classes name them. */
    public static final String[] NAMES = {
        "sys_catalogs", "sys_schemas", "sys_tables", "sys_tablecolumns", "sys_keycolumns", "sys_tabletypes",
        "sys_procedures", "sys_procedureparameters", "sys_auth_schemes", "sys_connection_hierarchy"
    };

    private SystemTables() {
    }

    /** Whether a table name (without schema) names a system table. */
    public static boolean isSystemTable(String name) {
        return find(name) != null;
    }

    /** A new instance of the system table of that name, or null when there is none. */
    public static SystemTable find(String name) {
        if (name == null) {
            return null;
        }
        try {
            switch (name.toLowerCase(java.util.Locale.ROOT)) {
                case "sys_catalogs": return new SysCatalogsTable();
                case "sys_schemas": return new SysSchemasTable();
                case "sys_tables": return new SysTablesTable();
                case "sys_tablecolumns": return new SysTableColumnsTable();
                case "sys_keycolumns": return new KeyColumnsTable();
                case "sys_tabletypes": return new TableTypesTable();
                case "sys_procedures": return new ProceduresMetadataTable();
                case "sys_procedureparameters": return new SysProcedureParametersTable();
                case "sys_auth_schemes": return new AuthSchemesTable();
                case "sys_connection_hierarchy": return new ConnectionHierarchyLoader();
                default: return null;
            }
        } catch (Exception ex) {
            throw new IllegalStateException("The system table " + name + " could not be created.", ex);
        }
    }

    /**
     * Runs a SELECT whose FROM names a system table, on a connection: the table's rows the statement's WHERE
     * keeps, with its columns; null when the name is not a system table's.
     */
    public static AlterColumnRequest execute(Connection2 connection, String name, StatementHandle statement,
                                             ColumnDefinition query, ExecuteOptions options) throws Exception {
        SystemTable table = find(name);
        return table == null ? null : table.execute(() -> connection, statement, query, options);
    }
}
