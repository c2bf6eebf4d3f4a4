/*
 * Serves canned metadata and query results from public fields instead of reaching a live source.
 * Instances are kept in a static registry keyed by lowercase mock name, so every caller using the
 * same name shares one object. forConnection reads the mockname option from the connection string
 * and attaches the connection to that shared instance. executeQuery looks up the command text in
 * queryResults, and getResult drains the reader before returning the preset result. open, start,
 * disconnect and reset do nothing.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Hashtable;

public class MockDataAccess extends BaseDialect {

  public ColumnInfo2[] columns;
  public TableInfo[] indexes;
  public KeyInfo[] keys;
  public Hashtable<String, AlterColumnRequest> queryResults = new Hashtable();
  public ColumnAlterResult result;
  public SessionSettings capabilities = new SessionSettings();
  /**
   * Registry shared by all callers for the life of the class. Keys are always lowercased, so
   * "Demo" and "demo" map to the same instance.
   */
  private static Hashtable<String, MockDataAccess> instances = new Hashtable();
  private boolean enabled;
  private String mockName;

  public static MockDataAccess forName(String name) {
    String key = name.toLowerCase();
    if (MockDataAccess.instances.containsKey(key)) {
      return MockDataAccess.instances.get(key);
    }
    // A new instance starts with no connection and keeps the name in the caller's casing, while
    // the registry key is lowercased.
    MockDataAccess access = new MockDataAccess(null);
    access.mockName = name;
    MockDataAccess.instances.put(name.toLowerCase(), access);
    return access;
  }

  public static MockDataAccess forConnection(ConnectionSettings2 connection) {
    String mockName = MockDataAccess.readMockName(connection);
    if (mockName == null) {
      throw new IllegalArgumentException("Connection settings have no mock name");
    }
    mockName = mockName.toLowerCase();
    MockDataAccess instance = MockDataAccess.forName(mockName);
    if (instance == null) {
      instance = new MockDataAccess(connection);
      instance.mockName = mockName;
      MockDataAccess.instances.put(mockName.toLowerCase(), instance);
    }
    // The connection is assigned to whatever instance forName returns, replacing any earlier one,
    // so the most recent caller's settings win.
    instance.connection = connection;
    return instance;
  }

  protected MockDataAccess(ConnectionSettings2 connection) {
    super(connection);
    // Defaults: batch support on, a single key row named testKey on account.id, a list of blocked
    // statement keywords, and enabled set to true.
    this.capabilities.supportsBatch = true;
    this.keys = new KeyInfo[] {new KeyInfo((short)1, "testKey", null, null, "account", "id", null)};
    this.capabilities.blockedKeywords = new String[] {
      "CREATE", "ALTER", "DROP", 
      "INSERT", "UPDATE", "DELETE", 
      "MERGE", "BULKINSERT", "BULKUPDATE", 
      "BULKDELETE", "ORDERBY", "LIMIT"};
    this.enabled = true;
  }

  @Override
  public void open() throws Exception {
  }

  @Override
  public void start() throws Exception {
  }

  @Override
  public ColumnInfo2[] getColumns(String ns, String database, String catalog, String schema) throws Exception {
    TraceLog.log("getColumns", new Object[] {ns, database, catalog});
    return this.columns;
  }

  @Override
  public KeyInfo[] getKeys(String ns, String database, String catalog) throws Exception {
    return this.keys;
  }

  @Override
  public TableInfo[] getIndexes(String ns, String database, String catalog, String[] schema) throws Exception {
    return this.indexes;
  }

  @Override
  public AlterColumnRequest executeQuery(StatementHandle statement, ExecuteOptions options, int subQuery) throws Exception {
    String commandText = statement.getStatement().getCommand().getText();
    TraceLog.log("executeQuery", new Object[] {statement.getStatement().getCommand().getText(), options
    });
    // Only an exact match on the full command text finds a preset; any other text returns null.
    if (this.queryResults.containsKey(commandText)) {
      return this.queryResults.get(commandText);
    }
    return null;
  }

  @Override
  public String getName() {
    return "TestDataAccess";
  }

  @Override
  protected String getConnectionString(HashMap<String, String> options) throws Exception {
    return null;
  }

  @Override
  protected DriverInfo createSession(String typeName, String name, HashMap<String, String> options) throws Exception {
    return null;
  }

  @Override
  protected NamespaceRewriter createRewriter() {
    return null;
  }

  @Override
  public SessionSettings getCapabilities() {
    return this.capabilities;
  }

  @Override
  public ColumnAlterResult getResult(AlterColumnRequest ctx, TableIdentifier ns, ConnectionSettings settings) throws Exception {
    // The reader is advanced until next returns false, and its rows are ignored, before the preset
    // result is returned.
    while (ctx.next()) {
    }
    return this.result;
  }

  @Override
  public void cancelQuery(StatementHandle statement) throws Exception {
    TraceLog.log("cancelQuery", new Object[] {statement.getStatement().getCommand().getText()});
    super.cancelQuery(statement);
  }

  @Override
  public void setEnabled(boolean value) throws Exception {
    this.enabled = value;
  }

  @Override
  public boolean isEnabled() throws Exception {
    return this.enabled;
  }

  @Override
  public void disconnect() throws Exception {
  }

  @Override
  public void reset() throws Exception {
  }

  @Override
  protected String[] getVersionParts() throws Exception {
    return new String[] {null, null};
  }

  public static boolean isMockConnection(String connectionString) {
    // Any non-empty connection string containing test counts as a mock connection.
    if (!StringUtils.isEmpty(connectionString) && 
      StringUtils.contains(connectionString, "test")) {
      return true;
    }
    return false;
  }

  private static String readMockName(ConnectionSettings2 settings) {
    String mockName = null;
    try {
      String connectionString = settings.get("connectionstring");
      ConnectionStringParser parser = new ConnectionStringParser(connectionString);
      ConnectionStringPair pair = null;
      // Every pair is scanned, so if mockname appears twice the last value wins. A string with no
      // mockname returns null, which forConnection rejects.
      while ((pair = parser.next()) != null) {
        if (!StringUtils.equalsNullSafe("mockname", pair.key)) continue;
        mockName = pair.value.toLowerCase();
      }
    }
    catch (Exception exception) {
      // Any parse failure is wrapped so that callers see a single unchecked exception type.
      throw new IllegalStateException("Could not read the mock name from the connection settings", exception);
    }
    return mockName;
  }
}
