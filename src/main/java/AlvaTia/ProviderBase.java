package AlvaTia;

import java.util.Hashtable;

/**
 * Base of a data provider plugged under a JDBC session: it answers the session's metadata
 * (catalogs, schemas, tables, columns, keys, indexes, routines), prepares and runs its statements
 * and their batches. A provider is built over the session's settings and opened before use.
 */
public abstract class ProviderBase implements DataSource, WriteExecutor {
    /** The session the provider serves. */
    protected final ConnectionSettings2 settings;
    /** The native kind (Collection, View, ArrayObject) of each table whose columns were read. */
    private final Hashtable<String, String> tableKinds = new Hashtable<String, String>();

    protected ProviderBase(ConnectionSettings2 settings) {
        this.settings = settings;
    }

    public abstract CatalogInfo[] getDatabases() throws Exception;

    public abstract SchemaInfo[] listSchemas(String catalog) throws Exception;

    public abstract ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    public abstract ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    public abstract KeyInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    public abstract IndexInfo[] getFunctions(String catalog, String schema, String functionPattern) throws Exception;

    public abstract KeyInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception;

    /** Prepares a parsed statement to run. */
    public abstract StatementHandle createStatement(ExecuteCommand command) throws Exception;

    /** The results kept apart from the update counts of a statement's batch, or null. */
    public abstract BatchResult createBatchResult(StatementHandle statement) throws Exception;

    /** Runs a prepared statement with its bound values and answers its result cursor. */
    public abstract AlterColumnRequest executeQuery(StatementHandle statement, ExecuteOptions options, int executeType) throws Exception;

    public abstract void testConnection() throws Exception;

    /** The open transaction, or null when the provider has none. */
    public abstract TransactionHandle getTransaction() throws Exception;

    /**
     * Opens the provider for its session; a subclass opens its own resources first. With
     * ConnectOnOpen=True the connection is verified at once (testConnection: for MongoDB, the login).
     */
    public void open() throws Exception {
        if (StringUtils.toBoolean(this.settings.getProperty("ConnectOnOpen"), false)) {
            testConnection();
        }
    }

    public abstract void close() throws Exception;

    /** A provider wraps no other one. */
    @Override
    public DataSource getWrapped() throws Exception {
        return null;
    }

    /**
     * Records the native kind of a table whose columns were read (the column pattern, when one
     * was given, is not part of the key: the kind belongs to the table).
     */
    protected void recordTableKind(String catalog, String schema, String table, String column, String kind) {
        if (table == null || kind == null) {
            return;
        }
        this.tableKinds.put(key(catalog, schema, table), kind);
    }

    private static String key(String catalog, String schema, String table) {
        return (catalog == null ? "" : catalog) + "\u0000" + (schema == null ? "" : schema) + "\u0000" + table;
    }
}
