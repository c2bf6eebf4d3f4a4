/*
 * Serves a JDBC-style driver's metadata and query calls against MongoDB, using connections drawn
 * from a ConnectionPool under one user connection key. Metadata methods replace a null catalog
 * with the default catalog and an empty schema with the configured database. They then
 * authenticate on that database and delegate to SchemaSampler, ViewMetadataLoader or
 * PseudoColumnsTable. executeQuery sends a statement to system tables, table-valued functions,
 * source tables, shell passthrough, scripts, or a pipeline or query-plan handler. Batch writes go
 * to one of four WriteExecutors built in open(), and activeBatch, the last one used, answers the
 * later batch calls, so open() must run before any batch method.
 */
package AlvaTia;

import java.util.HashMap;

public class MongoConnection3 extends ProviderBase implements WriteExecutor, MetadataCache
{
  private ConnectionSettings2 connectionSettings;
  /**
   * Read from the pool entry in the constructor, so it stays null when no entry is found; open()
   * rebuilds it from the settings and validates it.
   */
  private ConnectionConfig connectionConfig;
  /**
   * Pool key read from the "_userconnection" property; each pool call and close() use it.
   */
  private String userConnectionKey;
  /**
   * Defaults to true and keeps that value when the SupportEnhancedSQL property is absent or fails
   * to parse, because the constructor swallows the parse error.
   */
  private boolean supportEnhancedSql = true;
  private final ConnectionPool connectionPool = new ConnectionPool();

  private WriteExecutor insertHandler;
  private WriteExecutor updateHandler;
  private WriteExecutor deleteHandler;
  private WriteExecutor childHandler;
  /**
   * Last handler that received a write; null until the first addOperation or addBatchOperation
   * call, and clearBatch does not reset it.
   */
  private WriteExecutor activeBatch;
  /**
   * Created in open() only when the settings are a Connection2; addBatchOperation looks table
   * schema files up in it.
   */
  private SchemaCache schemaCache;
  /**
   * Keyed by "<table>.rsd", e.g. "orders.rsd", it records whether schemaCache had an entry, so
   * each table is looked up once until clearMetadataCache evicts it.
   */
  private HashMap<String, Boolean> collectionExists;
  /**
   * Looked up by raw query text in addBatchOperation to swap in a stored ParsedStatement for the
   * first operation of a batch.
   */
  private HashMap<String, ParsedStatement> pendingOperations;

  public MongoConnection3(ConnectionSettings2 connectionSettings)
  {
    super(connectionSettings);
    this.connectionSettings = connectionSettings;
    this.userConnectionKey = this.connectionSettings.getProperty("_userconnection");
    // The settings must be registered under the key before findConnection, which reads that same
    // entry back.
    this.connectionPool.addConnection(this.userConnectionKey, connectionSettings);
    ConnectionString connectionString = this.connectionPool.findConnection(this.userConnectionKey); if (null != connectionString)
      this.connectionConfig = connectionString.settings;
    try {
      this.supportEnhancedSql = StringUtils.parseBoolean(this.connectionSettings.getProperty("SupportEnhancedSQL"), true); } catch (Exception e) {
    }
  }

  /**
   * Casting the settings to Connection2 throws ClassCastException when they are of another type.
   */
  @Override
  public CatalogInfo[] getDatabases() throws Exception { return ((Connection2)this.connectionSettings).getCatalogs(); }

  @Override
  public SchemaInfo[] listSchemas(String catalog)
          throws Exception
  {
    if (null == catalog) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    // A non-empty comma-separated BrowsableSchemas list is returned without contacting the server,
    // e.g. "sales,hr" gives the two entries (catalog, "sales") and (catalog, "hr").
    if (!StringUtils.isNullOrEmpty(this.connectionSettings.getProperty("BrowsableSchemas"))) {
      String[] collections = StringUtils.tokenize(this.connectionSettings.getProperty("BrowsableSchemas"), ",");
      SchemaInfoList collectionSchemas = new SchemaInfoList();
      for (String collection : collections) {
        SchemaInfo schemaInfo = new SchemaInfo(catalog, collection, null);
        collectionSchemas.add(schemaInfo);
      }
      return collectionSchemas.toArray();
    }
    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    try {
      // Listing databases requires authentication against the admin database. When that fails, a
      // configured database is returned as the only schema; with none configured, the original
      // error is rethrown.
      connection.authenticate(MongoProtocol.ADMIN_DB);
    } catch (Exception ex) {
      if (StringUtils.isNullOrEmpty(this.connectionConfig.database)) {
        throw ex;
      }
      return new SchemaInfo[] { new SchemaInfo(catalog, this.connectionConfig.database, null) };
    }

    return new SchemaSampler(connection, catalog).getSchemas();
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String tablePattern, String[] tableTypes) throws Exception
  {
    // A null filter means both TABLE and VIEW. Matching ignores case, any other type adds nothing,
    // and a type named twice adds its tables twice.
    if (tableTypes == null) {
      tableTypes = new String[] { "TABLE", "VIEW" };
    }
    TableInfoList tables = new TableInfoList();
    for (String _type : tableTypes) {
      if (StringUtils.equalsIgnoreCase("TABLE", _type)) {
        addTables(catalog, schema, tables);
      }
      if (StringUtils.equalsIgnoreCase("VIEW", _type)) {
        addViews(catalog, schema, tables);
      }
    }
    return tables.toArray();
  }

  private void addTables(String catalog, String schema, TableInfoList tables) throws Exception {
    if (catalog == null) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    if (StringUtils.isNullOrEmpty(schema)) {
      schema = this.connectionConfig.database;
    }

    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    SchemaSampler sampler = new SchemaSampler(connection, catalog);
    // With no schema given and no database configured, every schema from listSchemas is scanned; a
    // failing schema is logged at level 1 and skipped so the rest still list.
    if (StringUtils.isNullOrEmpty(schema)) {
      for (SchemaInfo si : listSchemas(catalog)) {
        try
        {
          addTablesOf(connection, si.getSchema(), sampler, tables);
        } catch (Exception e) {
          connection.logMessage(StringUtils.errorMessage(e), 1);
        }
      }
    } else {
      addTablesOf(connection, schema, sampler, tables);
    }
  }

  /**
   * Authenticates on the schema right before reading its tables, so each schema in a scan gets its
   * own authentication.
   */
  private static void addTablesOf(MongoConnection2 connection, String schema, AbstractMetaQuery queryHandler, TableInfoList tables)
          throws Exception
  {
    connection.authenticate(schema);
    tables.addAll(queryHandler.getTables(schema));
  }

  private void addViews(String catalog, String schema, TableInfoList tables) throws Exception {
    if (catalog == null) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    if (StringUtils.isNullOrEmpty(schema)) {
      schema = this.connectionConfig.database;
    }

    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    ViewMetadataLoader queryHandler = new ViewMetadataLoader(connection, catalog);
    // Same fallback as addTables: scan all schemas, logging and skipping any that fail.
    if (StringUtils.isNullOrEmpty(schema)) {
      for (SchemaInfo si : listSchemas(catalog)) {
        try
        {
          addViewsOf(si.getSchema(), connection, queryHandler, tables);
        } catch (Exception e) {
          connection.logMessage(StringUtils.errorMessage(e), 1);
        }
      }
    } else {
      addViewsOf(schema, connection, queryHandler, tables);
    }
  }

  private static void addViewsOf(String schema, MongoConnection2 connection, AbstractMetaQuery queryHandler, TableInfoList tables) throws Exception {
    connection.authenticate(schema);
    tables.addAll(queryHandler.getViews(schema));
  }

  @Override
  public ColumnInfo2[] getColumns(String catalog, String schema, String collection, String column) throws Exception
  {
    if (catalog == null) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    if (StringUtils.isNullOrEmpty(schema)) {
      schema = this.connectionConfig.database;
    }
    // Columns need a concrete database, so an empty schema with no configured database raises an
    // error here instead of starting a scan.
    if (StringUtils.isNullOrEmpty(schema)) {
      throw ErrorMessages.newError("The Database can't be empty.");
    }
    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    connection.authenticate(schema);
    CatalogQuery catalogQuery = MongoSqlUtils.getTableType(this.connectionSettings, schema, collection);
    AbstractMetaQuery queryHandler;
    // A name that is neither a collection nor a view may still address an array inside a
    // collection. It is split on config.pathSeparator and accepted only when its first path node
    // has child nodes; otherwise the doesn't-exist error is raised.
    if (catalogQuery == CatalogQuery.NonExists) {
      // not a collection or view: try to resolve it as a path into an array
      ConnectionConfig config = ConnectionConfig.fromProperties(this.connectionSettings);
      PathNode pathNode = PathNode.fromPaths(new String[] { collection }, new String[] { collection }, ",", config.pathSeparator);
      PathNode arrByPath = null;
      if (pathNode.children != null) {
        arrByPath = pathNode.children.get(0);
      }
      if ((null == arrByPath) || (arrByPath.children == null) || (arrByPath.children.size() == 0)) {
        throw ErrorMessages.newError("The collection or view '{0}' doesn't exist.", new Object[] { collection });
      }

      catalogQuery = CatalogQuery.ArrayObject;
    }
    // Views use ViewMetadataLoader and array paths use PseudoColumnsTable. Collections use
    // ViewMetadataLoader only when alwaysUseViewLoader is set, otherwise SchemaSampler.
    if (catalogQuery == CatalogQuery.View) {
      queryHandler = new ViewMetadataLoader(connection, catalog);
    } else if (catalogQuery == CatalogQuery.ArrayObject) {
      queryHandler = new PseudoColumnsTable(connection, catalog);
    } else {
      if (this.connectionConfig.alwaysUseViewLoader) {
        queryHandler = new ViewMetadataLoader(connection, catalog);
      } else {
        queryHandler = new SchemaSampler(connection, catalog);
      }
    }

    ColumnInfo2[] result = queryHandler.getColumns(schema, collection, catalogQuery);
    // The resolved kind is recorded only after getColumns returns, so a failing lookup records
    // nothing.
    if (catalogQuery == CatalogQuery.ArrayObject)
      recordTableKind(catalog, schema, collection, column, "ArrayObject");
    else if (catalogQuery == CatalogQuery.View)
      recordTableKind(catalog, schema, collection, column, "View");
    else {
      recordTableKind(catalog, schema, collection, column, "Collection");
    }
    return result;
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String collection)
          throws Exception
  {
    return ConfigParser.getForeignKeys((Connection2)this.connectionSettings, catalog, schema, collection);
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalog, String schema, String collection) throws Exception {
    if (catalog == null) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    if (StringUtils.isNullOrEmpty(schema)) {
      schema = this.connectionConfig.database;
    }

    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    connection.authenticate(schema);
    return new SchemaSampler(connection, catalog).getIndexes(schema);
  }

  @Override
  public KeyInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    if (catalog == null) {
      catalog = this.connectionSettings.getDefaultCatalog();
    }
    if (StringUtils.isNullOrEmpty(schema)) {
      schema = this.connectionConfig.database;
    }

    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    connection.authenticate(schema);
    return new SchemaSampler(connection, catalog).getKeys(schema, procedure);
  }

  @Override
  public IndexInfo[] getFunctions(String catalog, String schema, String functionPattern) throws Exception
  {
    // Functions are not exposed; both function methods return empty arrays, not null.
    return new IndexInfo[0];
  }

  @Override
  public KeyInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception
  {
    return new KeyInfo[0];
  }

  @Override
  public StatementHandle createStatement(ExecuteCommand rqi)
          throws Exception
  {
    return new DefaultStatementHandle(this.connectionSettings, rqi);
  }

  @Override
  public BatchResult createBatchResult(StatementHandle statement) throws Exception
  {
    // No batch result object is provided; callers receive null.
    return null;
  }

  @Override
  public AlterColumnRequest executeQuery(StatementHandle statement, ExecuteOptions options, int executeType) throws Exception
  {
    ExecuteCommand command = statement.getCommand();
    ParsedStatement query = command.getQuery();
    TableIdentifier table = query.getStatement() != null ? query.getStatement().getTable() : null;
    // Each statement argument takes the value of the option with the same name, converted by
    // QueryTranslator; arguments with no matching option keep their value.
    if ((options != null) && (query.getStatement() != null)) {
      for (ArgumentValue parameter : query.getStatement().getArguments()) {
        NamedParam value = ParameterLookup.find(options, parameter.getName());
        if (value != null) parameter.setValue(QueryTranslator.toValue(value.getValue()));
      }
    }
    // The three SELECT special cases are checked before any pooled connection is taken: system
    // tables first, then table-valued functions (a table with a function call, which must exist),
    // then source tables.
    if (table != null && query.getType() == StatementKind.SELECT && SystemTables.isSystemTable(table.getName()))
      return SystemTables.execute((Connection2) this.connectionSettings, table.getName(), statement, query.getSelect(), options);
    if (table != null && query.getType() == StatementKind.SELECT && table.getFunctionCall() != null) {
      TableValueFunctionBase function = TableValueFunctionBase.find(table.getName(), (Connection2) this.connectionSettings);
      if (function == null)
        throw ErrorMessages.newError("The table-valued function {0} does not exist.", new Object[] { table.getName() });
      function.setContext(command);
      return function.execute(executeType);
    }
    if (table != null && query.getType() == StatementKind.SELECT && BaseSourceTable.isSourceTable(table.getName()))
      return BaseSourceTable.execute((Connection2) this.connectionSettings, table, query.getSelect());

    String schema;
    // The schema comes from the table's qualifier, else from the configured database.
    if ((table != null) && (table.getSchema() != null))
      schema = table.getSchema();
    else
      schema = this.connectionConfig.database;
    MongoConnection2 connection;
    // Writes open a connection with ReadPreference.Primary; reads reuse the pooled connection.
    if ((command.getQuery().getType() == StatementKind.DELETE) || (command.getQuery().getType() == StatementKind.UPDATE) || (command.getQuery().getType() == StatementKind.INSERT))
    {
      connection = this.connectionPool.connect(this.userConnectionKey, ReadPreference.Primary, null);
    } else {
      connection = this.connectionPool.getConnection(this.userConnectionKey);
    }
    connection.authenticate(schema);
    AbstractOperation operation = null;

    // In passthrough mode the query text must parse as a shell command. A command with more than
    // one stage goes to PipelineCommandHandler and a single stage goes to QueryPlanFactory; a null
    // operation is logged as unsupported and answered with SuccessResult.
    if (this.connectionConfig.queryPassthrough) {
      ShellCommandParser parser = new ShellCommandParser(query.getQueryText());
      try {
        parser.parse();
      } catch (Exception ex) {
        String errorMsg = ErrorMessages.format("Unable to parse the shell command, {0}, {1}.", new Object[] { query.getQueryText(), StringUtils.errorMessage(ex) });
        if (this.connectionConfig.queryPassthrough) {
          errorMsg = ErrorMessages.format("Only Mongo shell commands are supported when QueryPassthrough=true. Error: {0}.", new Object[] { errorMsg });
        }
        throw ErrorMessages.newError(errorMsg);
      }
      ResultSupplier querySh;
      if (parser.getStatement().getStages().size() > 1)
        querySh = new PipelineCommandHandler(this.connectionSettings, connection, parser.getStatement(), null);
      else {
        querySh = new QueryPlanFactory(this.connectionSettings, connection, parser.getStatement(), null, false);
      }

      operation = querySh.fetch();
      if (null != operation) {
        return operation.getResult();
      }
      connection.logMessage(ErrorMessages.format("The query '{0}' is not supported.", new Object[] { query.getQueryText() }), 0);
      return new SuccessResult();
    }

    ParsedStatement decomposedStatement;
    if ((this.supportEnhancedSql) && (command.getQuery().getStatement() != null) && (command.getQuery().getStatement().getTable() != null)) {
      decomposedStatement = new ParsedStatement(command.getQuery().getStatement());
      new EnhancedSqlRewriter().process(decomposedStatement);

      new EnhancedSqlOptimizer().process(decomposedStatement);
      new StatementTransformer(false).process(decomposedStatement);
    }if ((command.getParameters() != null) && (command.getParameters().containsKey("@scriptinfo")) && (query.getStatement() != null))
    {
      operation = new ScriptCommandHandler(this.connectionSettings, connection, command, options).fetch();
      if (command.getQuery().getType() == StatementKind.SELECT) {
        return new ColumnMappedResultSet(operation.getResult(), command.getQuery().getSelect().getColumns());
      }
      return operation.getResult();
    }
    if (command.getQuery().getType() == StatementKind.SELECT)
    {
      // SELECT * is expanded from the table definition before execution, and any column still
      // unresolved gets a ColumnResolver bound to this schema and table.
      if (command.getQuery().getSelect().isWildcard()) {
        new StarColumnExpander(ConfigParser.getTableDefinition(this.connectionSettings, null, schema, table.getName())).expand(command.getQuery());
      }
      if (command.getQuery().getSelect().hasUnresolvedColumns()) {
        command.getQuery().getSelect().setColumnResolver(new ColumnResolver(this.connectionSettings, schema, table.getName()));
      }
    }
    // A procedure call is handled by QueryPlanFactory; when the statement also names a table, the
    // table handler below runs afterwards and its operation replaces this one.
    if (query.isProcedureCall()) operation = new QueryPlanFactory(this.connectionSettings, connection, query.getStatement(), options, false).fetch();
    if (table != null)
    {
      ResultSupplier commandHandler;
      // Tables that TableDescriptor recognises run through PipelineCommandHandler; others run
      // through QueryPlanFactory, whose last argument is true only when executeType is 16.
      if (TableDescriptor.forTable(table, this.connectionSettings) != null) {
        commandHandler = new PipelineCommandHandler(this.connectionSettings, connection, query.getStatement(), options);
      } else {
        commandHandler = new QueryPlanFactory(this.connectionSettings, connection, query.getStatement(), options, executeType == 16);
      }

      operation = commandHandler.fetch();
    }

    // When no path produced an operation, the text is logged at level 0 and an empty success
    // result is returned instead of an error.
    if (null == operation) {
      connection.logMessage(ErrorMessages.format("The query '{0}' is not supported.", new Object[] { query.getQueryText() }), 0);
      return new SuccessResult();
    }
    return operation.getResult();
  }

  @Override
  public void testConnection()
          throws Exception
  {
    MongoConnection2 connection = this.connectionPool.getConnection(this.userConnectionKey);
    try {
      // Authentication is tried only when a database is configured; otherwise fetching the pooled
      // connection is the whole test. A DriverException is rethrown with a hint about credentials
      // and the Database setting.
      if (!StringUtils.isNullOrEmpty(this.connectionConfig.database))
        connection.authenticate(this.connectionConfig.database);
    } catch (DriverException ex) {
      throw ErrorMessages.newError("Test connection failed with error: {0}. This could be caused by incorrect credentials or an invalid Database in the connection settings.", new Object[] { StringUtils.errorMessage(ex) });
    }
  }

  @Override
  public void open()
          throws Exception
  {
    // The config is rebuilt and validated before the pooled connection is fetched, so invalid
    // settings fail before any handler exists.
    this.connectionConfig = ConnectionConfig.fromProperties(this.connectionSettings);
    this.connectionConfig.validate();
    MongoConnection2 con = this.connectionPool.getConnection(this.userConnectionKey);
    if ((this.connectionSettings instanceof Connection2)) {
      super.open();
    }
    // A configured initQuery is run once here, and its value is stored on the connection settings.
    if (!StringUtils.isNullOrEmpty(con.getSettings().initQuery)) {
      QueryValueSource initValueSource = new QueryValueSource(new DataQueryRunner(this.connectionSettings, con), con.getSettings().initQuery);
      con.getSettings().initQueryResult = initValueSource.getValue();
    }
    // All four write handlers share this one connection.
    this.insertHandler = new InsertCommand(this.connectionSettings, con);
    this.updateHandler = new UpdateWriteOperation(this.connectionSettings, con);
    this.deleteHandler = new DeleteRowsOperation(this.connectionSettings, con);
    this.childHandler = new ChildTableWriteOperation(this.connectionSettings, con);
    if ((this.connectionSettings instanceof Connection2)) {
      this.schemaCache = new SchemaCache((Connection2)this.connectionSettings, null);
    }
    // The maps are created last; clearMetadataCache treats a null collectionExists as not yet
    // opened.
    this.collectionExists = new HashMap<>();
    this.pendingOperations = new HashMap<>();
  }

  @Override
  public void close()
          throws Exception
  {
    // Only drops this key's pool entry; handlers and maps are left as they are.
    this.connectionPool.removeConnection(this.userConnectionKey);
  }

  @Override
  public TransactionHandle getTransaction()
          throws Exception
  {
    return null;
  }

  @Override
  public void addOperation(StatementHandle statement, ParsedStatement query) throws Exception {
    // Order matters: inserts come first, then child-table writes, which are also updates or
    // deletes, before plain update and delete. A query matching none leaves activeBatch unchanged.
    if (query.getInsert() != null) {
      this.insertHandler.addOperation(statement, query);
      this.activeBatch = this.insertHandler;
    } else if (isChildTableWrite(query)) {
      this.childHandler.addOperation(statement, query);
      this.activeBatch = this.childHandler;
    } else if (query.getUpdate() != null) {
      this.updateHandler.addOperation(statement, query);
      this.activeBatch = this.updateHandler;
    } else if (query.getDelete() != null) {
      this.deleteHandler.addOperation(statement, query);
      this.activeBatch = this.deleteHandler;
    }
  }

  @Override
  public void addBatchOperation(StatementHandle statement, ParsedStatement query, ExecuteOptions options) throws Exception {
    // Only the first operation of a batch checks for a schema file, and it may be replaced by a
    // pending statement with identical query text; later operations go straight to dispatch.
    if (this.activeBatch == null) {
      String collectionFqName = query.getStatement().getTableName() + "." + "rsd";
      Boolean schemaExists = Boolean.valueOf(false);
      if (this.collectionExists.containsKey(collectionFqName)) {
        schemaExists = this.collectionExists.get(collectionFqName);
      } else {
        // On a cache miss, the schemaCache result, true or false, is stored so the same table is
        // not looked up again.
        schemaExists = Boolean.valueOf(this.schemaCache.find(collectionFqName) != null);
        this.collectionExists.put(collectionFqName, schemaExists);
      }

      if ((schemaExists.booleanValue()) && 
        (this.pendingOperations.containsKey(query.getQueryText()))) {
        query = this.pendingOperations.get(query.getQueryText());
      }
    }

    if (query.getInsert() != null) {
      this.insertHandler.addBatchOperation(statement, query, options);
      this.activeBatch = this.insertHandler;
    } else if (isChildTableWrite(query)) {
      this.childHandler.addBatchOperation(statement, query, options);
      this.activeBatch = this.childHandler;
    } else if (query.getUpdate() != null) {
      this.updateHandler.addBatchOperation(statement, query, options);
      this.activeBatch = this.updateHandler;
    } else if (query.getDelete() != null) {
      this.deleteHandler.addBatchOperation(statement, query, options);
      this.activeBatch = this.deleteHandler;
    }

    // Fails when the first operation of a batch is not an insert, update or delete; once a batch
    // is active, a non-write operation is accepted without effect.
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
  }

  /** UPDATE and DELETE on a child table (collection.array) change the elements of the parents' arrays. */
  private boolean isChildTableWrite(ParsedStatement query) {
    return (query.getUpdate() != null || query.getDelete() != null) && TableDescriptor.forTable(query.getStatement().getTable(), this.connectionSettings) != null;
  }

  @Override
  public void executeBatch()
          throws Exception
  {
    // This method and the batch accessors down to getBatchSize act only on activeBatch, and they
    // throw IllegalArgumentException when no write has been queued yet.
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
    this.activeBatch.executeBatch();
  }

  @Override
  public int[] getUpdateCounts()
          throws Exception
  {
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
    return this.activeBatch.getUpdateCounts();
  }

  @Override
  public int getBatchCount(int index)
  {
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
    return this.activeBatch.getBatchCount(index);
  }

  @Override
  public Exception getBatchError(int index)
  {
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
    return this.activeBatch.getBatchError(index);
  }

  @Override
  public int getBatchSize()
  {
    if (this.activeBatch == null)
      throw new IllegalArgumentException(ErrorMessages.format("Invalid batch operation.", new Object[0]));
    return this.activeBatch.getBatchSize();
  }

  @Override
  public void clearBatch() {
    // Clears all four handlers, skipping any that open() has not created.
    for (WriteExecutor handler : new WriteExecutor[] { this.insertHandler, this.updateHandler, this.deleteHandler, this.childHandler })
      if (handler != null) handler.clearBatch();
  }

  /** Tables and columns are read from the server on each call; what is kept is whether a table has a schema file. */
  @Override
  public void clearMetadataCache(String cacheType, String name) {
    // Nothing is cached before open() or for procedure cache types; a null name clears every
    // entry, otherwise only "<name>.rsd" is removed.
    if (this.collectionExists == null || StringUtils.equalsIgnoreCase("Procedures", cacheType) || StringUtils.equalsIgnoreCase("ProcedureParameters", cacheType))
      return;
    if (name == null)
      this.collectionExists.clear();
    else
      this.collectionExists.remove(name + "." + "rsd");
  }
}
