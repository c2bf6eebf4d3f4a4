/*
 * Serves catalog metadata and runs statements for one named connection. Its settings are
 * registered in a ConnectionPool on construction and removed on close(). Schemas, tables, views
 * and columns are read through loaders built on a pooled MongoConnection2, which is authenticated
 * against the target database before each lookup. When no schema is given, the configured default
 * database is used; if that is also empty, tables and views are gathered from every schema.
 * Statements are parsed, aimed at a database and run by MongoStatementExecutor. Transaction and
 * auto-commit calls do nothing, and index, exported-key and routine lookups return empty arrays.
 */
package AlvaTia;

public class ConnectionMetadata implements DataSource
{
  /**
   * Raw settings. getCatalogs and getForeignKeys cast this to Connection2, so a ClassCastException
   * follows there if the object is not one.
   */
  private ConnectionSettings2 connectionConfig;
  /**
   * Parsed settings whose database field is the default schema. The constructor fills it only when
   * the pool lookup succeeds; open() replaces it with one built from connectionConfig and
   * validated.
   */
  private ConnectionConfig connectionInfo;
  /**
   * Pool key, read from the _userconnection property.
   */
  private String connectionName;
  public static final DatabaseCapabilities quoteFormat = new DatabaseCapabilities("\"%s\"", "?", true, false, false, false, false);
  private final ConnectionPool connectionPool = new ConnectionPool();

  /**
   * Registers the settings in this instance's pool under connectionName, then reads the entry back
   * to get connectionInfo. If the lookup returns null, connectionInfo stays null until open()
   * runs.
   */
  public ConnectionMetadata(ConnectionSettings2 connectionConfig) {
    this.connectionConfig = connectionConfig;
    this.connectionName = this.connectionConfig.getProperty("_userconnection");
    this.connectionPool.addConnection(this.connectionName, connectionConfig);
    ConnectionString connectionString = this.connectionPool.findConnection(this.connectionName);
    if (connectionString != null) {
      this.connectionInfo = connectionString.settings;
    }
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    Connection2 connection = (Connection2)this.connectionConfig;
    return connection.listCatalogs();
  }

  @Override
  public SchemaInfo[] getSchemas(String i_catalog) throws Exception {
    // A null catalog falls back to the configured one.
    if (i_catalog == null) {
      i_catalog = this.connectionConfig.getCatalog();
    }

    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    // Schemas are listed only after authenticating against the admin database. If that fails and a
    // default database is configured, that database is returned as the only schema; with no
    // default, the original exception is rethrown.
    try {
      mongoConnection.authenticate(MongoProtocol.ADMIN_DB);
    } catch (Exception e) {
      if (StringUtils.isNullOrEmpty(this.connectionInfo.database)) throw e;

      return new SchemaInfo[] { new SchemaInfo(i_catalog, this.connectionInfo.database, null) };
    }

    SqlSchemaLoader sqlSchemaLoader = new SqlSchemaLoader(mongoConnection, i_catalog);
    return sqlSchemaLoader.getSchemas();
  }

  @Override
  public TableInfo[] getTables(String i_catalog, String i_schemaPattern, String i_tableNamePattern, String[] types)
    throws Exception
  {
    // Null types means both tables and views. Types match case-insensitively, unknown types are
    // ignored, and a type listed twice adds its entries twice.
    if (types == null) {
      types = new String[] { "TABLE", "VIEW" };
    }
    TableInfoList accumulator = new TableInfoList();
    for (String type : types) {
      if (StringUtils.equalsIgnoreCase("TABLE", type)) {
        addTables(i_catalog, i_schemaPattern, accumulator);
      }
      if (StringUtils.equalsIgnoreCase("VIEW", type)) {
        addViews(i_catalog, i_schemaPattern, accumulator);
      }
    }

    return accumulator.toArray();
  }

  private void addTables(String i_catalog, String i_schemaPattern, TableInfoList accumulator)
    throws Exception
  {
    if (i_catalog == null) {
      i_catalog = this.connectionConfig.getCatalog();
    }
    // An empty schema pattern takes the configured default database; all schemas are scanned only
    // when that is empty too.
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      i_schemaPattern = this.connectionInfo.database;
    }
    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    SqlSchemaLoader sqlTableMetadata = new SqlSchemaLoader(mongoConnection, i_catalog);
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      // Each schema is authenticated and read separately. A failure in one is logged at level 1
      // and the loop moves on, so the result can be partial.
      for (SchemaInfo db : getSchemas(i_catalog)) {
        try {
          addTableMetadata(mongoConnection, db.getName(), sqlTableMetadata, accumulator);
        } catch (Exception e) {
          mongoConnection.log(StringUtils.getMessage(e), 1);
        }
      }
    }
    else
      addTableMetadata(mongoConnection, i_schemaPattern, sqlTableMetadata, accumulator);
  }

  /**
   * Authenticates against i_db before reading its tables, so an authentication failure throws
   * before anything is added to the accumulator.
   */
  private static void addTableMetadata(MongoConnection2 mongoConnection, String i_db, AbstractTableMetadata sqlTableMetadata, TableInfoList accumulator)
    throws Exception
  {
    mongoConnection.authenticate(i_db);
    accumulator.addAll(sqlTableMetadata.getTables(i_db));
  }

  /**
   * Follows the same fallback and all-schemas scan as addTables, but reads views through
   * ViewMetadataLoader.
   */
  private void addViews(String i_catalog, String i_schemaPattern, TableInfoList accumulator)
    throws Exception
  {
    if (i_catalog == null) {
      i_catalog = this.connectionConfig.getCatalog();
    }
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      i_schemaPattern = this.connectionInfo.database;
    }
    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    ViewMetadataLoader sqlViewMetadata = new ViewMetadataLoader(mongoConnection, i_catalog);
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      for (SchemaInfo db : getSchemas(i_catalog)) {
        try {
          addViewMetadata(db.getName(), mongoConnection, sqlViewMetadata, accumulator);
        } catch (Exception e) {
          mongoConnection.log(StringUtils.getMessage(e), 1);
        }
      }
    }
    else
      addViewMetadata(i_schemaPattern, mongoConnection, sqlViewMetadata, accumulator);
  }

  /**
   * Takes the database name first, unlike addTableMetadata; callers must keep that argument order.
   */
  private static void addViewMetadata(String i_db, MongoConnection2 mongoConnection, AbstractTableMetadata sqlTableMetadata, TableInfoList accumulator)
    throws Exception
  {
    mongoConnection.authenticate(i_db);
    accumulator.addAll(sqlTableMetadata.getViews(i_db));
  }

  @Override
  public ColumnInfo2[] getColumns(String i_catalog, String i_schemaPattern, String i_tableNamePattern, String i_columnNamePattern)
    throws Exception
  {
    if (i_catalog == null) {
      i_catalog = this.connectionConfig.getCatalog();
    }
    // Columns need one concrete database. With no schema pattern and no default database, an error
    // is raised instead of scanning every schema.
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      i_schemaPattern = this.connectionInfo.database;
    }
    if (StringUtils.isNullOrEmpty(i_schemaPattern)) {
      throw ErrorMessages.newError("The Database can't be empty.");
    }
    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    mongoConnection.authenticate(i_schemaPattern);
    SqlSchemaLoader sqlTableMetadata = new SqlSchemaLoader(mongoConnection, i_catalog);
    return sqlTableMetadata.getColumns(i_schemaPattern, i_tableNamePattern, CatalogQuery.Unknown);
  }

  @Override
  public ExportedKeyInfo[] getExportedKeys(String i_exportcatalog, String i_exportschema, String i_exporttable) throws Exception {
    return new ExportedKeyInfo[0];
  }

  @Override
  public IndexInfo[] getIndexes(String i_catalog, String i_schemaPattern, String i_tableNamePattern, int i_primaryUniqueType) throws Exception
  {
    return new IndexInfo[0];
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(String i_exportcatalog, String i_exportschema, String i_exporttable) throws Exception {
    // Foreign keys come from ConfigParser, read through the raw settings cast to Connection2.
    return ConfigParser.readForeignKeys((Connection2)this.connectionConfig, i_exportcatalog, i_exportschema, i_exporttable);
  }

  @Override
  public RoutineInfo[] getProcedures(String par1, String par2, String par3) throws Exception {
    return new RoutineInfo[0];
  }

  @Override
  public RoutineColumnInfo[] getProcedureColumns(String par1, String par2, String par3) throws Exception {
    return new RoutineColumnInfo[0];
  }

  @Override
  public RoutineInfo[] getFunctions(String par1, String par2, String par3) throws Exception {
    return new RoutineInfo[0];
  }

  @Override
  public RoutineColumnInfo[] getFunctionColumns(String par1, String par2, String par3) throws Exception
  {
    return new RoutineColumnInfo[0];
  }

  @Override
  public CommandHandle prepare(ExecuteCommand command) throws Exception {
    // Preparing only wraps the settings and the command; parsing happens later, in execute().
    return new ConnectionCommand(this.connectionConfig, command);
  }

  @Override
  public CommandMetadata describe(CommandHandle parser) throws Exception {
    return null;
  }

  @Override
  public AlterColumnRequest execute(CommandHandle parser, ExecuteOptions options, int resultType) throws Exception {
    // The target database is the schema of the parsed statement's table when present. Otherwise
    // (no statement, no table, or an unqualified table) the configured default is used. For
    // example, a statement on sales.orders authenticates against sales, while one on orders alone
    // uses connectionInfo.database.
    ParsedStatement parsedStatement = parser.getStatementParser().parse();
    TableIdentifier tableName = parsedStatement.getStatement() != null ? parsedStatement.getStatement().getTable() : null;
    String i_database;
    if ((tableName == null) || (tableName.getSchema() == null))
      i_database = this.connectionInfo.database;
    else {
      i_database = tableName.getSchema();
    }
    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    mongoConnection.authenticate(i_database);
    MongoStatementExecutor mongoStatementExecutor = new MongoStatementExecutor(this.connectionConfig, mongoConnection, parsedStatement.getStatement(), options);
    return mongoStatementExecutor.execute();
  }

  @Override
  public void testConnection() throws Exception {
    // With no default database nothing is authenticated, so the test only gets a pooled
    // connection. A DriverException from authentication is wrapped as a DATA_SOURCE error with
    // code 65539. Any other exception propagates unwrapped.
    MongoConnection2 mongoConnection = this.connectionPool.getConnection(this.connectionName);
    try {
      if (!StringUtils.isNullOrEmpty(this.connectionInfo.database)) {
        mongoConnection.authenticate(this.connectionInfo.database);
      }
    } catch (DriverException ex) {
      throw ErrorFactory2.wrap(ex, new DriverMessage(ErrorCategory.DATA_SOURCE, 65539, ErrorMessages.format("Test connection failed with error: {0}. This could be caused by incorrect credentials or an invalid Database in the connection settings.", new Object[] { StringUtils.getMessage(ex) })));
    }
  }

  @Override
  public void open()
    throws Exception
  {
    // Rebuilds connectionInfo from the raw settings and validates it; a validation failure
    // propagates out of open().
    this.connectionInfo = ConnectionConfig.from(this.connectionConfig);
    this.connectionInfo.validate();
  }

  @Override
  public void close()
    throws Exception
  {
    // Removes the pool entry that the constructor registered under connectionName.
    this.connectionPool.removeConnection(this.connectionName);
  }

  @Override
  public void flush() throws Exception
  {
  }

  @Override
  public void setAutoCommit(boolean i_reset) throws Exception
  {
  }

  @Override
  public boolean isAutoCommit() throws Exception
  {
    // Always reports false; setAutoCommit does not change it.
    return false;
  }

  @Override
  public void beginTransaction()
    throws Exception
  {
  }

  @Override
  public void commit() throws Exception
  {
  }

  @Override
  public void rollback() throws Exception
  {
  }

  @Override
  public void setMaxRows(int i_maxRows) throws Exception
  {
  }

  @Override
  public void cancel(CommandHandle cmd) throws Exception
  {
  }

  @Override
  public DataSource getDelegate() throws Exception
  {
    return null;
  }
}
