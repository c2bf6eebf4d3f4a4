/*
 * Mutable holder for connection options. The constructor sets the defaults, five int fields are
 * tested bit by bit, and copy builds a field-by-field duplicate. Fields the constructor leaves out
 * keep Java defaults: loginTimeout is 0 and charset, locale and extraArgs are null. copy assigns
 * the extraArgs array reference, so both objects share one array and a change to an element shows
 * in both. clone simply returns copy().
 */
package AlvaTia;

public class ConnectionSettings
{
	public int accessFlags;
	public int modeFlags;
	public int optionFlags;
	public boolean autoCommit;
	public int retryCount;
	public int fetchSize;
	public int maxRows;
	public int timeoutSeconds;
	public int stateFlags;
	public String userName;
	public String password;
	public int loginTimeout;
	public boolean secure;
	public int maxLength;
	public boolean useCache;
	public int batchSize;
	public boolean readOnly;
	public boolean scrollable;
	public int queryTimeout;
	public int protocolVersion;
	public boolean compression;
	public String catalog;
	public int statusFlags;
	public boolean ssl;
	public String schema;
	public String database;
	public boolean standardTable;
	public String hostName;
	public boolean verifyPeer;
	public int pageSize;
	public boolean keepAlive;
	public boolean tracing;
	public boolean logging;
	public boolean debugMode;
	public boolean strictMode;
	public boolean pooling;
	public String charset;
	public int chunkSize;
	public int maxBytes;
	public int offset;
	public String[] extraArgs;
	public boolean secureAuth;
	public String locale;
	public boolean key;
	public boolean legacyMode;
	public boolean validate;
	public boolean encrypted;
	public String domain;
	public String region;
	public boolean trustAll;
	
	public ConnectionSettings()
	{
	  // With accessFlags 3 (bits 1 and 2), hasAccessFlag(1) and hasAccessFlag(2) both return true
	  // on a fresh object.
	  accessFlags = 3;
	  modeFlags = 0;
	  optionFlags =58;
	  autoCommit = false;
	  retryCount = 0;
	  fetchSize = 100;
	  timeoutSeconds = 300;
	  userName = null;
	  password = null;
	  secure = false;
	  maxLength = -1;
	  useCache = true;
	  readOnly = false;
	  scrollable = true;
	  maxRows = -1;
	  batchSize = 1;
	  queryTimeout = -1;
	  maxBytes = -1;
	  protocolVersion = 1;
	  compression = true;
	  catalog = null;
	  statusFlags = 0;
	  ssl = false;
	  schema = null;
	  database = null;
	  standardTable = false;
	  hostName = null;
	  verifyPeer = false;
	  pageSize = 0;
	  keepAlive = true;
	  tracing = true;
	  logging = false;
	  debugMode = false;
	  strictMode = false;
	  pooling = true;
	  chunkSize = 0;
	  offset = 0;
	  secureAuth = false;
	  key = true;
	  legacyMode = false;
	  encrypted = false;
	  domain = null;
	  region = null;
	  stateFlags = 1;
	  trustAll = false;
	  validate = true;
	}
	
	/**
	 * True when any bit of flag is also set, so a multi-bit flag needs only one match: with
	 * accessFlags 3, hasAccessFlag(6) is true through bit 2. The test is > 0, so a flag holding
	 * only the sign bit gives a negative result and returns false.
	 */
	public boolean hasAccessFlag(int flag)
	{
	  return (accessFlags & flag) > 0;
	}
	
	/**
	 * With the default 58, hasOptionFlag(2) is true (58 & 2 = 2) and hasOptionFlag(4) is false (58
	 * & 4 = 0).
	 */
	public boolean hasOptionFlag(int flag)
	{
	  return (optionFlags & flag) > 0;
	}
	
	public boolean hasModeFlag(int flag)
	{
	  return (modeFlags & flag) > 0;
	}
	
	public boolean hasStatusFlag(int flag)
	{
	  return (statusFlags & flag) > 0;
	}
	
	public boolean hasStateFlag(int flag)
	{
	  return (stateFlags & flag) > 0;
	}
	
	/**
	 * Starts from a default object and then overwrites each declared field. A field added to the
	 * class must also be assigned here, or copies will carry the constructor default instead.
	 */
	public ConnectionSettings copy()
	{
	  ConnectionSettings copy = new ConnectionSettings();
	  copy.accessFlags = accessFlags;
	  copy.modeFlags = modeFlags;
	  copy.optionFlags = optionFlags;
	  copy.autoCommit = autoCommit;
	  copy.retryCount = retryCount;
	  copy.fetchSize = fetchSize;
	  copy.maxRows = maxRows;
	  copy.timeoutSeconds = timeoutSeconds;
	  copy.userName = userName;
	  copy.password = password;
	  copy.loginTimeout = loginTimeout;
	  copy.secure = secure;
	  copy.maxLength = maxLength;
	  copy.useCache = useCache;
	  copy.batchSize = batchSize;
	  copy.readOnly = readOnly;
	  copy.scrollable = scrollable;
	  copy.queryTimeout = queryTimeout;
	  copy.maxBytes = maxBytes;
	  copy.protocolVersion = protocolVersion;
	  copy.compression = compression;
	  copy.catalog = catalog;
	  copy.statusFlags = statusFlags;
	  copy.ssl = ssl;
	  copy.schema = schema;
	  copy.database = database;
	  copy.standardTable = standardTable;
	  copy.hostName = hostName;
	  copy.verifyPeer = verifyPeer;
	  copy.pageSize = pageSize;
	  copy.keepAlive = keepAlive;
	  copy.tracing = tracing;
	  copy.logging = logging;
	  copy.debugMode = debugMode;
	  copy.strictMode = strictMode;
	  copy.pooling = pooling;
	  copy.charset = charset;
	  copy.chunkSize = chunkSize;
	  copy.offset = offset;
	  copy.secureAuth = secureAuth;
	  copy.key = key;
	  copy.locale = locale;
	  copy.legacyMode = legacyMode;
	  copy.extraArgs = extraArgs;
	  copy.encrypted = encrypted;
	  copy.domain = domain;
	  copy.region = region;
	  copy.stateFlags = stateFlags;
	  copy.trustAll = trustAll;
	  copy.validate = validate;
	  
	  return copy;
	}
	
	/**
	 * Uses copy() rather than super.clone(), so no CloneNotSupportedException is thrown here even
	 * though the signature declares it.
	 */
	public Object clone()
	  throws CloneNotSupportedException
	{
	  return copy();
	}
}
