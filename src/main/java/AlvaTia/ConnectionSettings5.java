/*
 * Holds per-connection settings on top of the shared settings holder: a connected flag, a login
 * timeout, a byte limit, a creation time and the ConnectionInfo it came from. loadSettings fills
 * the properties table from the ConnectionInfo. The first load copies the raw properties and
 * stores a snapshot back as shared settings, and later loads from the same info replace the table
 * with that snapshot. Row sets made here are in-memory.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.Hashtable;

/* =====================================================================
   ========================= ConnectionSettings5 ==============================
   ===================================================================== */

public class ConnectionSettings5 extends SettingsHolder {

	/* =========== Instance Fields =========== */

	private boolean               connected;
	/**
	 * Set at construction and set again whenever setConnectionInfo runs.
	 */
	private long                  createdAt          = System.currentTimeMillis();
  private int                   loginTimeout;
  private long                  maxBytes;
	private ConnectionInfo        connectionInfo;

	/* =========== Constructors =========== */

	public ConnectionSettings5(String alias) {
    super(alias);
  }

	/* =========== Accessors and Mutators =========== */

	@Override
	public ResultRowSet newRowSet() {
    return new MemoryRowSet();
  }
  
  public boolean isConnected() {
    return connected;
  }
  
  public void setConnected(boolean connected) {
    this.connected = connected;
  }
  
  public long getCreatedAt() {
    return createdAt;
  }

  public int getLoginTimeout() {
    return loginTimeout;
  }

  public void setLoginTimeout(int loginTimeout) {
    this.loginTimeout = loginTimeout;
  }

  public long getMaxBytes() {
    return maxBytes;
  }

  public void setMaxBytes(long maxBytes) {
    this.maxBytes = maxBytes;
  }
  
  public ConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }

  public void setConnectionInfo(ConnectionInfo info) {
    // info must not be null, because data source and database are read from it right after the
    // time is reset.
    this.connectionInfo = info;
    
    // Record the current time and take over values from the connection info
    createdAt = System.currentTimeMillis();
    setDataSource(connectionInfo.getDataSource());
    setDatabase(connectionInfo.getDatabase());
  }

	/**
	 * Without a shared snapshot, each raw property goes through setProperty and the resulting
	 * table is copied into a new Hashtable stored on info. Any later load from that info takes the
	 * snapshot instead.
	 */
	public void loadSettings(ConnectionInfo info) {
	  // Copy all settings from the provided properties to the
		// classes settings collection.

	  Hashtable<String,Object> config = info.getSharedSettings();

	  if (config == null)
    {
      config = info.getProperties();

      for (Enumeration<String> e = config.keys(); e.hasMoreElements();)
      {
        String key = e.nextElement();
        Object setting = config.get(key);
        setProperty(key, setting);
      }

      // Store a copy of the resulting settings in the connection info.
      config = new Hashtable<>();

      for (Enumeration e = properties.keys(); e.hasMoreElements();) {
        String key =  (String)e.nextElement();
        Object setting = properties.get(key);
        config.put(key, setting);
      }

      info.setSharedSettings(config);
    }
	  else
    {
      replaceSettings(config);
    }

	  // Honor the DriverConfigOnly property
    String flag = (String)info.getProperties().get("DriverConfigOnly".toLowerCase());
    if (StringUtils.toBoolean(flag, false))
    {
      // Config-only mode is only ever switched on here, never off.
      getOptions().setConfigOnly(true);
    }
	}

  public void replaceSettings(Hashtable<String,Object> settings)
  {
    // Clearing first means keys that are absent from the given table do not survive from an
    // earlier load.
    properties.clear();

    for (Enumeration<String> e = settings.keys(); e.hasMoreElements();)
    {
      String key = e.nextElement();
      Object setting = settings.get(key);
      properties.put(key, setting);
    }
  }

}
