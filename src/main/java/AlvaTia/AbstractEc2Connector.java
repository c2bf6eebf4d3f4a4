/*
 * Keeps one connector factory shared by all instances and builds it lazily under a lock. Each
 * instance then takes a session from that factory when it is constructed. The static instance-id
 * lookup makes one request and caches the answer, storing "" when the request fails or returns
 * nothing, so it is never repeated. initFactory must run before createRequest, because
 * createRequest dereferences the static factory. getFactoryName returns "" until some instance has
 * been built.
 */
package AlvaTia;

import java.util.Vector;

public abstract class AbstractEc2Connector
{
  public static String instanceId = null;
  private static volatile ConnectorFactory factory = null;
  public static boolean managed = false;
  public static boolean verbose = false;
  private Vector columnNames = null;
  public DriverSession connection = null;
  private boolean initialized = false;
  private ConnectionOptions options = null;
  private int poolSize = 8;
  public static final Object lock = new String("\000");
  
  /**
   * Double-checked locking: the volatile field is read once without the lock and again inside it,
   * so only the first caller builds the factory. Later calls keep the first sysroot and libroot
   * and only set this instance's options.
   */
  private void initFactory(String sysroot, String libroot, ConnectionOptions options) throws DriverException
  {
    if (factory == null) {
      synchronized (lock) {
        if (factory == null) {
          factory = new ConnectorFactory(sysroot, libroot);
        }
      }
    }
    this.options = options;
  }
  
  // Asks the EC2 instance metadata service for the instance id once and caches the answer.
  public static String getInstanceId()
  {
    if (InstanceInfo.instanceId == null) {
      try
      {
        WebRequest request = new WebRequest(null, new Object());
        
        request.setTimeout(10);
        // The security mode is changed only when the UseManagedSecurityAPI setting is absent or
        // reads false, since the default passed is false.
        if (!StringUtils.toBoolean(request.getSetting("UseManagedSecurityAPI"), false)) {
          request.setSecurityMode(1);
        }
        request.open("http://169.254.169.254/latest/meta-data/instance-id");
        
        // The body is trimmed before the emptiness test, so a reply made only of whitespace is
        // cached as "".
        String resp = new String(request.readResponse()).trim();
        if (!CommonUtil.isEmpty(resp))
        {
          InstanceInfo.instanceId = resp;
          if ((factory != null) && (factory.getMetadataCache() != null)) {
            factory.getMetadataCache().log("info", "Get EC2 instance ID: " + resp);
          }
        }
        else
        {
          InstanceInfo.instanceId = "";
        }
      }
      catch (Exception ex)
      {
        InstanceInfo.instanceId = "";
        if ((factory != null) && (factory.getMetadataCache() != null)) {
          factory.getMetadataCache().log("info", "This machine is not running on EC2: " + ex.getMessage());
        }
      }
    }
    return InstanceInfo.instanceId;
  }
  
  public AbstractEc2Connector()
    throws DriverException
  {
    // With an application context, root comes from its "~" property and libraries from
    // root/WEB-INF/lib. Without one, root is "." and libroot stays null. Options are null here and
    // the pool size keeps its default of 8.
    String root = ".";
    String libroot = null;
    AppContext context = AppContextHolder.current();
    if (context != null)
    {
      root = context.getProperty("~");
      libroot = CommonUtil.joinPath(CommonUtil.joinPath(root, "WEB-INF"), "lib");
    }
    initFactory(root, libroot, null);
    connection = factory.createRequest(new SessionContext(null), null, null, options, poolSize);
  }
  
  public AbstractEc2Connector(String sysroot, String libroot, ConnectionOptions options, int poolSize)
    throws DriverException
  {
    this.poolSize = poolSize;
    initFactory(sysroot, libroot, options);
    connection = factory.createRequest(new SessionContext(null), null, null, options, this.poolSize);
  }
  
  /**
   * Each call makes a fresh session with this instance's options and pool size. The session made
   * in the constructor stays in connection.
   */
  public DriverSession createConnection()
  {
    return factory.createRequest(new SessionContext(null), null, null, options, poolSize);
  }
  
  public DriverSession getConnection()
  {
    return connection;
  }
  
  public static String getFactoryName()
  {
    return factory == null ? "" : factory.getConnectionString();
  }
  
  /**
   * For each column, appends its name to the schema's name list and maps the name to a new
   * attribute store. A repeated name is appended to the list a second time.
   */
  public static void registerColumns(ConnectionContext2 mapping, PropertyProvider[] columns)
  {
    for (int i = 0; i < columns.length; i++)
    {
      PropertyProvider column = columns[i];
      mapping.schema.columnNames.add(column.getName());
      mapping.getColumnMap().put(column.getName(), new AttributeStore(column));
    }
  }
}
