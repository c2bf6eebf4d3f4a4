package AlvaTia;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The driver-side connection: its properties, read from the connection string and the JDBC info,
 * its settings, and its link to the MongoDB server.
 */
public class Connection2 extends ConnectionSettings2 {
    private static LoggerFactoryAdapter loggerFactory;
    private static TokenStoreFactoryAdapter tokenStoreFactory;
    private static OAuthTokenRefreshAdapter oAuthTokenRefresh;

    /** The connection properties, by lower-case name. */
    public final Hashtable<String, Object> properties = new Hashtable<String, Object>();

    private final ReadLevel readLevel = ReadLevel.DEFAULT.copy();
    private SchemaProvider schemaProvider;
    /** The socket to the server; the provider (MongoConnection3) will own it once it is built. */
    private MongoConnection2 connection;
    /** The MongoDB provider the connection's SQL and metadata run on, once opened. */
    private ProviderBase provider;

    /**
     * Reads "name=value;name=value" (a value may be quoted with ' or "), then the info, whose
     * entries win over the string's.
     */
    public Connection2(String connectionString, Properties info) {
        int i = 0;
        int n = connectionString.length();
        while (i < n) {
            int eq = connectionString.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = connectionString.substring(i, eq).trim();
            int start = eq + 1;
            while (start < n && connectionString.charAt(start) == ' ') {
                start++;
            }
            String value;
            if (start < n && (connectionString.charAt(start) == '\'' || connectionString.charAt(start) == '"')) {
                int close = connectionString.indexOf(connectionString.charAt(start), start + 1);
                if (close < 0) {
                    close = n;
                }
                value = connectionString.substring(start + 1, close);
                int semi = connectionString.indexOf(';', close);
                i = semi < 0 ? n : semi + 1;
            } else {
                int semi = connectionString.indexOf(';', start);
                value = connectionString.substring(start, semi < 0 ? n : semi).trim();
                i = semi < 0 ? n : semi + 1;
            }
            if (name.startsWith(";")) {
                name = name.substring(1).trim();
            }
            if (name.length() > 0) {
                this.setProperty(name, value);
            }
        }
        if (info != null) {
            for (Map.Entry<Object, Object> entry : info.entrySet()) {
                this.setProperty(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        this.setProperty("_userconnection", connectionString);
        if (!StringUtils.isBlank(this.getProperty("DateTimeStringFormat"))) {
            this.readLevel.setDateTimeFormat(this.getProperty("DateTimeStringFormat"));
        }
        this.readLevel.setConvertDateTimeToGmt(StringUtils.toBoolean(this.getProperty("convertdatetimetogmt"), false));
    }

    public static void setLoggerFactory(LoggerFactoryAdapter factory) {
        loggerFactory = factory;
    }

    public static void setTokenStoreFactory(TokenStoreFactoryAdapter factory) {
        tokenStoreFactory = factory;
    }

    public static void setOAuthTokenRefresh(OAuthTokenRefreshAdapter refresh) {
        oAuthTokenRefresh = refresh;
    }

    @Override
    public String getProperty(String name) {
        Object value = this.properties.get(name.toLowerCase());
        return value == null ? null : value.toString();
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            this.properties.remove(name.toLowerCase());
        } else {
            this.properties.put(name.toLowerCase(), value);
        }
    }

    /** The date-time settings of the connection. */
    public ReadLevel getReadLevel() {
        return this.readLevel;
    }

    public void setSchemaProvider(SchemaProvider provider) {
        this.schemaProvider = provider;
    }

    /** Connections with the same pool key may share a pool. */
    public String getPoolKey() {
        return this.getProperty("_userconnection");
    }

    /** Opens the connection to the server the properties name. */
    public void open() throws Exception {
        log(1, Messages.CONNECTION_CATEGORY, "Connecting with: {0}", getSafeConnectionString());
        ConnectionConfig config = ConnectionConfig.fromProperties(this);
        config.validate();
        ConnectionPool servers = new ConnectionPool(); // picks the server of a seed list (ReplicaSet, mongodb+srv://)
        servers.addConnection(this.getPoolKey(), this);
        this.connection = servers.getConnection(this.getPoolKey());
        this.provider = new MongoConnection3(this);
        this.provider.open();
    }

    @Override
    public DataSource getSource() {
        return this.provider;
    }

    /** Asks the server for its hello status; fails when the server does not answer it. */
    public void test() throws Exception {
        if (this.connection == null || !this.connection.isOpen()) {
            throw new DriverException("Connection2", "The connection is not open.");
        }
        MongoMessageWriter writer = new MongoMessageWriter(this.connection.getSettings());
        writer.beginCommand("hello");
        writer.writeHello();
        writer.finishMessage();
        new ReplyReader(this.connection).executeStreaming(writer);
        if (this.provider != null) {
            this.provider.testConnection(); // logs in to Database: wrong credentials fail here
        }
    }

    /** Prepares a parsed statement to run on the provider. */
    public StatementHandle createStatement(ExecuteCommand command) throws Exception {
        log(2, Messages.LOG_CATEGORY, "Executing query: [{0}]", command.getQuery().getQueryText());
        return this.provider.createStatement(command);
    }

    /** Runs a prepared statement with its bound values and answers its result cursor. */
    public AlterColumnRequest executeQuery(StatementHandle statement, ExecuteOptions options, int executeType) throws Exception {
        return this.provider.executeQuery(statement, options, executeType);
    }

    public void close() throws Exception {
        if (!this.pooled && this.provider != null && this.connection != null && this.connection.isOpen()
                && getBooleanProperty("UseConnectionPooling", false)) {
            this.pooled = true; // kept open, idle in ConnectionManager's pool, until taken or the pool is cleared
            if (ConnectionManager.getInstance().release(this, StringUtils.parseInt(getProperty("PoolMaxSize"), 100))) {
                return;
            }
        }
        this.pooled = false;
        if (this.provider != null) {
            this.provider.close();
        }
        if (this.connection != null) {
            this.connection.close();
        }
    }

    /** The sizes of JDBC types used for column metadata. */
    public TypeResolver getTypeResolver() {
        return new DefaultTypeResolver(this);
    }

    private final ProfileTracker profileTracker = new ProfileTracker("LastResultInfo");

    /** Keeps the rows the connection's last write reported (LastResultInfo). */
    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }

    /** The store of the result tables the connection's writes fill (LastResultInfo). */
    ResultStore getSchemaRegistry() {
        return profileTracker;
    }

    /** Records in the log that the connection runs an operation of a kind such as "diskio" (a file write). */
    public void notifyOperation(String kind, String operation) {
        if (this.connection != null) {
            this.connection.logMessage(kind + ": " + operation, 2);
        }
    }

    /** The catalogs of the connection: its default catalog, when it has one. */
    public CatalogInfo[] getCatalogs() {
        String catalog = getDefaultCatalog();
        return catalog == null ? new CatalogInfo[0] : new CatalogInfo[]{new CatalogInfo(catalog, null)};
    }

    // ---- metadata for the system tables and DatabaseMetaData (sys_* tables)

    /** The provider that answers the connection's metadata. */
    private ProviderBase metadataProvider() throws Exception {
        DataSource source = getSource();
        while (source != null && !(source instanceof ProviderBase)) {
            source = source.getWrapped();
        }
        if (source == null) {
            throw new DriverException("Connection2", "The connection has no provider to answer metadata.");
        }
        return (ProviderBase) source;
    }

    /** The catalog of the connection's schemas, or null when it has none. */
    public String getCatalog() {
        return getDefaultCatalog();
    }

    /** The schema (MongoDB database) a name without one refers to, or null. */
    public String getDefaultSchema() {
        return getProperty("Database");
    }

    /** A metadata switch: the connection property of the option's name when set, else the default. */
    public boolean getOption(MetadataOption option, boolean defaultValue) {
        return getBooleanProperty(option.name(), defaultValue);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return StringUtils.toBoolean(getProperty(name), defaultValue);
    }

    /** The provider's schemas (MongoDB databases) of a catalog (null for the connection's). */
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        return metadataProvider().listSchemas(catalog);
    }

    /**
     * The tables and views whose catalog, schema and name match (LIKE patterns, where the options say so;
     * null matches all) and whose type is one of types (null for all).
     */
    public TableInfo[] findTables(String catalog, String schema, String table, String[] types,
                                  TableSearchOptions options) throws Exception {
        if (types != null) { // a list of no named type means all types
            java.util.List<String> named = new java.util.ArrayList<String>();
            for (String type : types) {
                if (type != null) {
                    named.add(type);
                }
            }
            types = named.isEmpty() ? null : named.toArray(new String[0]);
        }
        if (catalog != null && !(options.matchCatalog ? StringUtils.matchesFilter(catalog, String.valueOf(getCatalog()))
                : StringUtils.equalsIgnoreCase(catalog, getCatalog()))) {
            return new TableInfo[0];
        }
        java.util.List<String> schemas = new java.util.ArrayList<String>();
        if (schema != null && !(options.matchSchema && StringUtils.isPattern(schema, null))) {
            StringBuilder name = new StringBuilder();
            StringUtils.isPattern(schema, name);
            schemas.add(name.toString());
        } else if (schema != null || options.expandCatalogSchemas) {
            for (SchemaInfo s : getSchemas(getCatalog())) {
                if (schema == null || StringUtils.matchesFilter(schema, s.getSchemaName())) {
                    schemas.add(s.getSchemaName());
                }
            }
        } else {
            schemas.add(null);
        }
        java.util.List<TableInfo> found = new java.util.ArrayList<TableInfo>();
        for (String s : schemas) {
            for (TableInfo t : listTables(s, table, types)) {
                if (table != null && !(options.matchTable ? StringUtils.matchesFilter(table, t.getName())
                        : StringUtils.equalsIgnoreCase(table, t.getName()))) {
                    continue;
                }
                if (t.isSystem() && !options.includeSystemTables) {
                    continue;
                }
                boolean typeWanted = types == null;
                for (int i = 0; types != null && i < types.length; i++) {
                    typeWanted |= StringUtils.equalsIgnoreCase(types[i], t.getType());
                }
                if (typeWanted) {
                    found.add(t);
                }
            }
        }
        if (options.sortTables) {
            java.util.Collections.sort(found, (a, b) -> {
                int c = String.valueOf(a.getType()).compareToIgnoreCase(String.valueOf(b.getType()));
                if (c == 0) {
                    c = String.valueOf(a.getSchema()).compareToIgnoreCase(String.valueOf(b.getSchema()));
                }
                return c != 0 ? c : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            });
        }
        return found.toArray(new TableInfo[0]);
    }

    /** The columns of a table, those matching the LIKE pattern (all for null). */
    public ColumnInfo2[] findColumns(String catalog, String schema, String table, String column) throws Exception {
        java.util.List<ColumnInfo2> found = new java.util.ArrayList<ColumnInfo2>();
        for (ColumnInfo2 c : metadataProvider().getColumns(catalog, schema, table, column)) {
            if (column == null || StringUtils.matchesFilter(column, c.getName())) {
                found.add(c);
            }
        }
        return found.toArray(new ColumnInfo2[0]);
    }

    /** The key columns of the tables named (a null table means all of the schema): _id for a collection. */
    public KeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        TableSearchOptions options = new TableSearchOptions();
        options.matchTable = false;
        java.util.List<KeyInfo> keys = new java.util.ArrayList<KeyInfo>();
        for (TableInfo t : findTables(catalog, schema, table, null, options)) {
            short seq = 0;
            for (ColumnInfo2 c : metadataProvider().getColumns(t.getCatalog(), t.getSchema(), t.getName(), null)) {
                if (c.isKey()) {
                    keys.add(new KeyInfo(++seq, null, t.getCatalog(), t.getSchema(), t.getName(), c.getName(), null));
                }
            }
        }
        return keys.toArray(new KeyInfo[0]);
    }

    /** The foreign key columns of a table, as the connection's configuration declares them. */
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return ConfigParser.getForeignKeys(this, catalog, schema, table);
    }

    /**
     * The stored procedures (or, for a FunctionFilter, the functions: the provider has none) whose name
     * matches, from the driver's procedure definitions.
     */
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure, ProcedureFilter filter)
            throws Exception {
        if (filter instanceof FunctionFilter
                || catalog != null && !StringUtils.matchesFilter(catalog, String.valueOf(getCatalog()))) {
            return new ProcedureInfo[0];
        }
        String pattern = procedure;
        if (procedure != null && filter.exactMatch) {
            pattern = procedure.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        }
        String home = schema != null && !StringUtils.isPattern(schema, null) ? schema : getDefaultSchema();
        if (schema != null && home != null && !StringUtils.matchesFilter(schema, home)) {
            return new ProcedureInfo[0];
        }
        return ProcedureDefinitions.forMongoDb().getProcedures(getCatalog(), home, pattern);
    }

    /** The parameters and result columns of the procedures whose name matches (LIKE patterns). */
    public ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure,
                                                           String column) throws Exception {
        java.util.List<ProcedureParameterInfo> found = new java.util.ArrayList<ProcedureParameterInfo>();
        ProcedureDefinitions definitions = ProcedureDefinitions.forMongoDb();
        for (ProcedureInfo p : getProcedures(catalog, schema, procedure, new ProcedureFilter())) {
            java.util.Collections.addAll(found, definitions.getParameters(p, column));
        }
        return found.toArray(new ProcedureParameterInfo[0]);
    }

    /** The provider's own names of table kinds that count as TABLE and VIEW; null: MongoDB has no others. */
    public TableTypeFilter getTableTypeFilter() {
        return null;
    }

    /** A service the connection holds, or null. */
    public Object getService(ServiceKey key) {
        if (key == ServiceKey.AuthSchemeClassifier) {
            return (TypeRegistry) () -> {
                // The values the AuthScheme connection property accepts; none asks the user or keeps tokens.
                java.util.HashMap<String, TypeDescriptor> map = new java.util.LinkedHashMap<String, TypeDescriptor>();
                for (String name : new String[] {"MONGODB-CR", "SCRAM-SHA-1", "SCRAM-SHA-256", "PLAIN", "GSSAPI", "X509", "NONE"}) {
                    map.put(name, new AuthSchemeInfo(name, false, null));
                }
                return map;
            };
        }
        return null;
    }

    /** The archive of the connection profile's resources; the connection has none. */
    public ProfileArchive getProfileArchive() {
        return null;
    }

    /** Logs the pattern with {0} filled from arg. */
    public void log(int level, String category, String pattern, Object arg) {
        if (getLogger() != null) {
            getLogger().log(level, category, pattern, new Object[] {arg});
        }
    }

    private final java.util.Hashtable<String, String> capabilities = new java.util.Hashtable<String, String>();

    /** Records a capability the connection uses (such as "createschema") and the feature that uses it. */
    public void addCapability(String capability, String feature) {
        this.capabilities.put(capability, feature);
    }

    private static final java.util.concurrent.atomic.AtomicInteger logIds = new java.util.concurrent.atomic.AtomicInteger();
    private Connection4 logger;

    /**
     * The connection's log, created on first use from Logfile (none when it is not set), Verbosity,
     * LogModules, MaxLogFileSize and MaxLogFileCount.
     */
    @Override
    public Connection4 getLogger() {
        if (this.logger == null && !StringUtils.isBlank(getProperty("Logfile"))) {
            LogTargets target = LogTargets.open(getProperty("Logfile"), StringUtils.parseInt(getProperty("Verbosity"), 1),
                    getProperty("LogModules"));
            target.setLimits(getProperty("MaxLogFileSize"), StringUtils.parseInt(getProperty("MaxLogFileCount"), -1));
            this.logger = new LogChannel(target, String.valueOf(logIds.incrementAndGet()));
        }
        return this.logger;
    }

    /** What the driver's property table says of each property (passwords, secrets, hidden ones). */
    PropertyInfo getPropertyInfo() {
        return PropertyInfo.INSTANCE;
    }

    /** The connection's properties as a connection string, sorted, with passwords and secrets masked. */
    public String getSafeConnectionString() {
        SettingsView view = new SettingsView(this);
        view.setFlags(0x1 | 0x10 | 0x20 | 0x200 | 0x2000);
        return view.toSafeString();
    }

    /**
     * The tables of a schema: with a schema definition set on the connection, the schemas it lists
     * (as tables of the schema asked for, or of the connection's database); else the provider's.
     */
    private TableInfo[] listTables(String schema, String table, String[] types) throws Exception {
        if (this.schemaProvider == null) {
            return metadataProvider().getTables(getCatalog(), schema, table, types);
        }
        boolean tablesWanted = types == null;
        for (int i = 0; types != null && i < types.length; i++) {
            tablesWanted |= StringUtils.equalsIgnoreCase("TABLE", types[i]);
        }
        java.util.List<TableInfo> tables = new java.util.ArrayList<TableInfo>();
        for (String name : tablesWanted ? this.schemaProvider.listSchemas() : new java.util.ArrayList<String>()) {
            tables.add(new TableInfo(getCatalog(), schema == null ? getDefaultSchema() : schema, name, "TABLE", null, null, false, null));
        }
        return tables.toArray(new TableInfo[0]);
    }

    /** True while the connection is idle in ConnectionManager's pool. */
    private boolean pooled;

    /** Takes the connection out of the pool it was idle in, to serve a new session: without the last one's schema definition. */
    void reuse() {
        this.pooled = false;
        this.schemaProvider = null;
    }

    /** The parser's context for statements the connection builds itself (the driver's default one). */
    public ModelContext getParserOptions() {
        return ParsedStatement.getDefaultContext();
    }

    /** The parameters and result columns of the stored procedure of that name. */
    public ProcedureMetadata getProcedureMetadata(String catalog, String schema, String procedure) throws DriverException {
        try {
            return new ProcedureMetadata(getProcedureParameters(catalog, schema, procedure, null));
        } catch (DriverException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ErrorFactory2.fromThrowable(ex);
        }
    }
}
