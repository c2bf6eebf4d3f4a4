/*
 * Adapts a CsvJob to the BaseDialect contract. The constructor builds the job over a
 * ConverterSource wrapping the context table, then sets the file name from the csv_filePath entry
 * when that key is present. Nearly all catalog, statement and transaction methods forward their
 * arguments unchanged to that job and return its result. URL building, connection creation, type
 * mapping, value conversion and options are not served here and return null. createResultSet
 * builds a ParameterizedBatchExecutor over this object on its first call and reuses it afterwards.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvDataSource
        extends BaseDialect {
  private CsvJob delegate;
  private TypeConverter2 fetchHelper;

  /**
   * Null or empty names are false; otherwise the name must equal CSVRealDbDataAccess, ignoring
   * case.
   */
  public static boolean isCsvAccess(String serviceTypeName) {
    if (StringUtils.isNullOrEmpty(serviceTypeName)) {
      return false;
    }
    return StringUtils.equalsIgnoreCase(serviceTypeName, "CSVRealDbDataAccess");
  }

  public CsvDataSource(ConnectionSettings2 sourceInfo, Hashtable context) {
    super(sourceInfo);

    // The job starts with no file name; without csv_filePath in the context none is set here.
    CsvJob v3 = new CsvJob(null);
    v3.setSource(new ConverterSource(context, null));

    if (context.containsKey("csv_filePath")) {
      v3.setFileName((String) context.get("csv_filePath"));
    }
    this.delegate = v3;
  }

  @Override
  public Hashtable getOptions() {
    return null;
  }

  @Override
  public SessionSettings getBlockedKeywords() {
    // A new SessionSettings is built on each call, listing five statement keywords.
    SessionSettings attributes = new SessionSettings();
    attributes.keywords = new String[]{"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};
    return attributes;
  }

  @Override
  protected String buildUrl(HashMap<String, String> sourceInfo)
          throws Exception {
    return null;
  }

  @Override
  protected DriverInfo createConnection(String url, String driverName, HashMap<String, String> properties)
          throws Exception {
    return null;
  }

  @Override
  protected NamespaceRewriter createTypeMapper() {
    return null;
  }

  @Override
  public Object convertValue(Object value, int name, int sqlTypeFromDriver)
          throws Exception {
    return null;
  }

  /**
   * Metadata calls from here on pass straight through to the job.
   */
  @Override
  public DatabaseInfo getDatabases()
          throws Exception {
    return this.delegate.getDatabases();
  }

  @Override
  public boolean isOpen()
          throws Exception {
    return this.delegate.isOpen();
  }

  @Override
  public CatalogInfo[] getTables()
          throws Exception {
    return this.delegate.getTables();
  }

  @Override
  public SchemaInfo[] getSchemaNames(String catalog)
          throws Exception {
    return this.delegate.getSchemaNames(catalog);
  }

  @Override
  public TableInfo[] getTableList(String schema, String contextTableName, String declaredKeyColumnNames, String[] tainted)
          throws Exception {
    return this.delegate.getTableList(schema, contextTableName, declaredKeyColumnNames, tainted);
  }

  @Override
  public ColumnInfo2[] getColumns(String schema, String parameterValues, String substr, String columnName)
          throws Exception {
    // Only the first three arguments reach the job; its fourth argument is always null here.
    return this.delegate.getColumns(schema, parameterValues, substr, (String) null);
  }

  @Override
  public IndexColumnInfo[] getIndexInfo(String o2, String o3, String sqlKeyName, int isUnique)
          throws Exception {
    return this.delegate.getIndexInfo(o2, o3, sqlKeyName, isUnique);
  }

  @Override
  public ProcedureInfo[] getProcedures(String unused1, String schemaPattern, String procedureNamePattern)
          throws Exception {
    return this.delegate.getProcedures(unused1, schemaPattern, procedureNamePattern);
  }

  @Override
  public ForeignKeyInfo[] getPrimaryKeys(String unused1, String schemaPattern, String procedureNamePattern)
          throws Exception {
    return this.delegate.getPrimaryKeys(unused1, schemaPattern, procedureNamePattern);
  }

  @Override
  public IndexInfo[] getForeignKeys(String catalog, String schema, String cabTableName)
          throws Exception {
    return this.delegate.getForeignKeys(catalog, schema, cabTableName);
  }

  @Override
  public KeyInfo[] getExportedKeys(String unused1, String schemaPattern, String procedureNamePattern)
          throws Exception {
    return this.delegate.getExportedKeys(unused1, schemaPattern, procedureNamePattern);
  }

  @Override
  public IndexInfo[] getImportedKeys(String unused1, String schemaPattern, String procedureNamePattern)
          throws Exception {
    return this.delegate.getImportedKeys(unused1, schemaPattern, procedureNamePattern);
  }

  @Override
  public KeyInfo[] getBestRowIdentifier(String unused1, String schemaPattern, String procedureNamePattern)
          throws Exception {
    return this.delegate.getBestRowIdentifier(unused1, schemaPattern, procedureNamePattern);
  }

  /**
   * Statement preparation, execution and release are handled entirely by the job.
   */
  @Override
  public StatementHandle prepareStatement(ExecuteCommand componentName)
          throws Exception {
    return this.delegate.prepareStatement(componentName);
  }

  @Override
  public QueryResult executeQuery(StatementHandle st)
          throws Exception {
    return this.delegate.executeQuery(st);
  }

  @Override
  public AlterColumnRequest executeStatement(StatementHandle request, ExecuteOptions needGeneratedKeys, int preparedId)
          throws Exception {
    return this.delegate.executeStatement(request, needGeneratedKeys, preparedId);
  }

  /**
   * Lifecycle, transaction and flush calls forward to the job with no local state kept.
   */
  @Override
  public void closeAll()
          throws Exception {
    this.delegate.closeAll();
  }

  @Override
  public String getDriverName() {
    return "CSV";
  }

  @Override
  public void startup()
          throws Exception {
    this.delegate.startup();
  }

  @Override
  public void commit()
          throws Exception {
    this.delegate.commit();
  }

  @Override
  public void rollback()
          throws Exception {
    this.delegate.rollback();
  }

  @Override
  public void setAutoCommit(boolean autoCommit)
          throws Exception {
    this.delegate.setAutoCommit(autoCommit);
  }

  @Override
  public void shutdown()
          throws Exception {
    this.delegate.shutdown();
  }

  @Override
  public void flush()
          throws Exception {
    this.delegate.flush();
  }

  @Override
  public void flush2()
          throws Exception {
    this.delegate.flush2();
  }

  @Override
  public void setFetchSize(int maxRows)
          throws Exception {
    this.delegate.setFetchSize(maxRows);
  }

  @Override
  public void releaseStatement(StatementHandle component)
          throws Exception {
    this.delegate.releaseStatement(component);
  }

  @Override
  public ColumnAlterResult createResultSet(AlterColumnRequest statement, TableIdentifier serializableManager, ConnectionSettings tc)
          throws Exception {
    // The executor is created once, on first use, and kept for later result sets.
    if (this.fetchHelper == null) {
      this.fetchHelper = new ParameterizedBatchExecutor(this);
    }
    return this.fetchHelper.execute(statement, serializableManager, tc);
  }
}
