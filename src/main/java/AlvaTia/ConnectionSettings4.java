/*
 * Holds per-connection settings parsed from a connection string and builds request calls from
 * them, while also keeping process-wide static state. The constructor reads options from the
 * connection string, falling back to DefaultSettings, and writes some of them into static fields,
 * so the last instance constructed decides them for every instance. createRequest copies
 * per-request HTTP details from the current registry context, then overlays proxy and SSL options
 * from the connection string onto the new call's settings. Static vectors keep slots of
 * ValueMapper arrays addressed by index; release drops the session and metadata objects.
 */
package AlvaTia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ConnectionSettings4 {

	/**
	 * Static, so each new instance's constructor overwrites this value for all instances in the
	 * process.
	 */
	public static boolean useNativeJavaCaller = false;
	public static String userAgent = "";
	public static String proxyServer = "";
	public static String proxyPort = "";
	public static String proxyUser = "";
	public static String proxyPassword = "";
	public static String proxyAuthScheme = "";
	public static String proxySsl = "";
	public static String proxyAuto = "";
	public static String sslProtocols = "";
	public static boolean parseQueryStringForPost = true;
	/**
	 * These shared static collections are the same across all instances; Vector and Hashtable
	 * synchronize their individual calls.
	 */
	private static Set managedSecurityCache = null;
	private File[] tempFiles = null;
	public static String platform = "Java";


	private String connectionString = null;
	private String serverName = null;
	private MongoLogger metadataCache = null;
	private SessionHandle requestHandler = null;
	private String lastSno = "INVALID_UNDEFINED_SNO";
	private int retryCount = 0;
	private ConnectionPool connectionPool = null;
	private static Hashtable globalCache = new Hashtable();
	private static Vector activeRequests = new Vector();
	private static Vector pendingRequests = new Vector();
	private static Vector resultSlots = new Vector();

	/**
	 * A null connection string is stored as empty, so later lookups and getConnectionString never
	 * return null.
	 */
	public ConnectionSettings4(String string, String serverName) throws DriverException {
		if (string == null) {
			connectionString = "";
		} else {
			connectionString = string;
		}
		this.serverName = serverName;
		ConnectionProperties cdp = new ConnectionProperties(connectionString);
		// Order matters: the SessionHandle needs this instance, the MongoLogger needs that handle,
		// and the pool is then built on the logger.
		requestHandler = new SessionHandle(this);
		metadataCache = new MongoLogger(requestHandler);
		connectionPool = new DefaultConnectionPool(null, metadataCache);

		// set if we want to use the native JavaCaller
		useNativeJavaCaller = "true".equalsIgnoreCase(StringUtils.firstNonNull(
				cdp.get("use_native_java_caller"), // reference to the
													// connectionproperty
				DefaultSettings.get("use_native_java_caller")));
		// The connection-string value wins; DefaultSettings is consulted only when it is absent,
		// and if both are null the static platform keeps its previous value.
		String platformStr = StringUtils.firstNonNull(cdp.get("platform"), // reference
																			// to
																			// the
																			// connectionproperty
				DefaultSettings.get("platform"));
		// A value of google_app_engine, in any case, forces the native caller on even if
		// use_native_java_caller said otherwise.
		if (platformStr != null) {
			if (platformStr.equalsIgnoreCase("google_app_engine"))
				useNativeJavaCaller = true;
			platform = platformStr;
		}

		// set if we use a ManagedSecurityAPI
		String useSecurityAPI = StringUtils
				.firstNonNull(cdp.get("use_managed_security_api"), // reference to the connectionproperty
						DefaultSettings.get("use_managed_security_api"));
		// we only create the object if we have a setting
		if (!StringUtils.isBlank(useSecurityAPI)) {
			// The SecurityConfig object is built only from a non-blank setting; if the parsed
			// value does not read as true, with false as the fallback, its mode is set to 1.
			SecurityConfig secConfig = new SecurityConfig();
			secConfig.parse("UseManagedSecurityAPI=" + useSecurityAPI);
			// set the mode to 1 if the setting is not true
			if (!StringUtils.toBoolean(
					secConfig.parse("UseManagedSecurityAPI"), false))
				secConfig.setMode(1);
		}

		
		// set if we parse the querystring on post request
		String parseQueryString = StringUtils
				.firstNonNull(cdp.get("parse_querystring_for_post_request"), // reference to the connectionproperty
						DefaultSettings
								.get("parse_querystring_for_post_request"));
		// A blank or missing value leaves the static flag at its current value, true by default; a
		// value that does not parse falls back to true.
		if (!StringUtils.isBlank(parseQueryString)) {
			parseQueryStringForPost = StringUtils.parseBoolean(parseQueryString, true);
		}

		
		
	}
 
	
	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public MongoLogger getMetadataCache() {
		return metadataCache;
	}

	public SessionHandle getRequestHandler() {
		return requestHandler;
	}

	
	/**
	 * Builds the per-request context and wraps it in an RsbCall; connection-string values always
	 * override the static proxy and SSL defaults for this call only.
	 */
	public RequestCall createRequest(FeedFormatHandler rt, OutputStream ows, OutputStream os, RequestFormat frf, int wrapSql) {
		ConnectionContext2 context = new ConnectionContext2(this, rt, ows, os, frf, wrapSql);
		ConnectionContext context2 = ConnectionRegistry.current();
		// if we have client request information and the mode is not 8 we add the
		// information from the client request
		if (context2 != null && context2.getSettings() != null && wrapSql != 8) {
			addMetaInfo(context);
			String method = context2.getSettings().getMethod().toLowerCase();
			String httpMethod = context2.getSettings().getHeader("X-HTTP-Method");
			// For POST requests an X-HTTP-Method header overrides the method, so a POST carrying
			// X-HTTP-Method: PUT is recorded as put; other methods ignore the header.
			if (method.equalsIgnoreCase("post") && httpMethod != null) {
				context.getItem().setRawValue("data:httpmethod", httpMethod.toLowerCase());
			} else {
				context.getItem().setRawValue("data:httpmethod", method.toLowerCase());
			}
			String userAgent = context2.getSettings().getHeader("User-Agent");
			if (userAgent != null)
				context.getItem().setRawValue("data:useragent", userAgent.toLowerCase());
		}
		// The steps below run whether or not a client request was found, so every call gets the
		// server name, connection string and last serial number.
		context.settings.serverName = serverName;
		// overwrite the proxy from the connectionstring
		ConnectionProperties cdp = new ConnectionProperties(connectionString);
		String proxyServer = cdp.get("proxy_server");
		if (proxyServer != null)
			context.settings.proxyServer = proxyServer;
		String proxyPort = cdp.get("proxy_port");
		if (proxyPort != null)
			context.settings.proxyPort = proxyPort;
		String proxyUser = cdp.get("proxy_user");
		if (proxyUser != null)
			context.settings.proxyUser = proxyUser;
		String proxyPwd = cdp.get("proxy_password");
		if (proxyPwd != null)
			context.settings.proxyPassword = proxyPwd;
		String proxyAuth = cdp.get("proxy_ssl");
		if (proxyAuth != null)
			context.settings.proxySsl = proxyAuth;
		String proxyAuthScheme = cdp.get("proxy_authscheme");
		if (proxyAuthScheme != null)
			context.settings.proxyAuthScheme = proxyAuthScheme;
		String proxyAutoDetect = cdp.get("proxy_auto");
		if (proxyAutoDetect != null)
			context.settings.proxyAuto = proxyAutoDetect;
		// Protocols are passed through ConfigUtil.parseProtocols before being stored, unlike the
		// other options, which are copied as raw strings.
		String sslProtocols = cdp.get("ssl_enabled_protocols");
		if (sslProtocols != null)
			context.settings.sslProtocols = ConfigUtil.parseProtocols(sslProtocols);
		// overwrite the ConnectionString
		context.settings.connectionString = connectionString;
		context.settings.lastSno = lastSno;
		return new RsbCall(context);
	}

	
	private static void addMetaInfo(ConnectionContext2 context) {
		// create the key
		String key = ConfigUtil.computeKey(context.getRequestInfo());
		// add the link to the _meta item
		context.getItem("_meta").setRawValue("rss:link", ConfigUtil.getBaseUrl() + "?@html");
		context.settings.metaInfo = key;
	}
	

	/**
	 * Fills the _input item from the map, then finishes the context and adds meta info; with a
	 * null map only the finishing steps run.
	 */
	public static void applyInputParams(ConnectionContext2 context, Map map) throws DriverException {
		// copy the map entries into the _input item
		AttributeItem parItem = context.getItem("_input");
		// The filter is applied before any values are added to the _input item.
		parItem.applyFilter("*");
		if (map != null) {
			Enumeration enumeration = Collections.enumeration(map.keySet());
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				Object value = MapUtils.getValue(map, key);
				String colName = null;
				// Keys that ConfigUtil already knows are kept exactly; all others are normalized
				// with StringUtils.normalizeKey.
				if (ConfigUtil.lookupKey(key) == null) {
					colName = StringUtils.normalizeKey(key);
				} else {
					colName = key;
				}
				if (value instanceof String) {
					parItem.putValue(colName, (String) value);
				} else if (value instanceof List) {
					Iterator values = ((List) value).iterator();
					while (values.hasNext()) {
						parItem.putValue(colName + "#", (String) values.next());
					}
				} else if (value instanceof InputStream) {
					// Streams become context streams named stream: plus the column name, not input
					// values; values of any other type are skipped.
					context.addStream("stream:" + colName, (InputStream) value);
				} else if (value instanceof OutputStream) {
					context.addStream("stream:" + colName, (OutputStream) value);
				}
			}
		}
		// complete the initialization
		context.finish();
		addMetaInfo(context);
	}
	

	/**
	 * Closes the request handler if present and clears both references; calling it again is
	 * harmless because of the null check.
	 */
	public void release() {
		if (requestHandler != null) {
			requestHandler.close();
		}
		requestHandler = null;
		metadataCache = null;
	}

	@Override
	public void finalize() throws Throwable {
		release();
		super.finalize();
	}

	

	public static Hashtable getGlobalCache() {
		return globalCache;
	}

	
	/**
	 * Compares by exact runtime class, not equality, and keeps scanning, so the last matching
	 * index is returned; -1 if none match.
	 */
	public static int indexOfProvider(Operation request) {
		int result = -1;
		for (int i = 0; i < activeRequests.size(); i++) {
			Operation pRequest = (Operation) activeRequests.get(i);
			if (request.getClass() == pRequest.getClass()) {
				result = i;
			}
		}
		return result;
	}

		
	/**
	 * An index of -1 yields null; an index past the end or a slot holding null yields an empty
	 * array, so callers can tell no provider from no result.
	 */
	public static ValueMapper[] getResultSlot(int index) {
		ValueMapper[] result = null;
		if (index != -1) {
			if (index < resultSlots.size()) {
				result = (ValueMapper[]) resultSlots.get(index);
			}
			if (result == null) {
				result = new ValueMapper[0];
			}
		}
		return result;
	}

		
	/**
	 * Grows the vector first, leaving new slots null: on an empty vector, index 3 gives size 4
	 * with slots 0 to 2 null. A null mapper clears the slot; the index must not be negative.
	 */
	public static void setResultSlot(ValueMapper rs, int index) {
		if (index >= resultSlots.size()) {
			resultSlots.setSize(index + 1);
		}
		resultSlots.set(index, rs == null ? null : new ValueMapper[] { rs });
	}

	
	


}
