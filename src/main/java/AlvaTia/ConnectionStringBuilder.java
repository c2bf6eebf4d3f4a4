/*
 * Merges a fixed table of default connection settings with entries parsed from a caller's
 * connection string, then writes the result back as one semicolon-separated key=value string.
 * Defaults are filled first, parsed entries then overwrite them under lowercased keys, and every
 * non-empty value is written out last. Both passes enumerate a Hashtable, so the order of pairs in
 * the output is not fixed and need not match the input order.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {

	/**
	 * Returns a string such as "port=27017;autocache=False;..." in unspecified order, with every
	 * key in lowercase whatever case the caller used. Any exception thrown by
	 * SettingsView.parseEntries propagates unchanged, since nothing here catches it.
	 */
	public static String buildConnectionString(String connectionString) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Keys are stored lowercase so that the override loop, which also lowercases, replaces a
		// default however the caller capitalised the setting name. Defaults with an empty value
		// are placeholders that reach the output only when the caller supplies a value for them.
		Hashtable defaultProperties = new Hashtable();
        defaultProperties.put("AuthDatabase".toLowerCase(),"");
		defaultProperties.put("AuthScheme".toLowerCase(),"NONE");
		defaultProperties.put("AutoCache".toLowerCase(),"False");
		defaultProperties.put("BatchSize".toLowerCase(),"0");
		defaultProperties.put("BrowsableSchemas".toLowerCase(),"");
		defaultProperties.put("BuiltInColumnMapping".toLowerCase(),"");
		defaultProperties.put("CacheConnection".toLowerCase(),"");
		defaultProperties.put("CacheDriver".toLowerCase(),"");
		// Tokens such as %APPDATA% are copied into the output as literal text; this method does
		// not expand them.
		defaultProperties.put("CacheLocation".toLowerCase(),"%APPDATA%\\ExampleVendor\\MongoDB Data Provider");
		defaultProperties.put("CacheMetadata".toLowerCase(),"False");
		defaultProperties.put("CacheTolerance".toLowerCase(),"600");
		defaultProperties.put("Compression".toLowerCase(),"None");
        defaultProperties.put("ConnectionLifeTime".toLowerCase(),"0");
		defaultProperties.put("ConnectOnOpen".toLowerCase(),"False");
		defaultProperties.put("Database".toLowerCase(),"");
		defaultProperties.put("DataModel".toLowerCase(),"DOCUMENT");
		defaultProperties.put("DatetimeFormat".toLowerCase(),"Canonical");
		defaultProperties.put("DNSServer".toLowerCase(),"");
      	defaultProperties.put("FirewallAutoDetect".toLowerCase(),"False");
		defaultProperties.put("FirewallPassword".toLowerCase(),"");
		defaultProperties.put("FirewallPort".toLowerCase(),"0");
		defaultProperties.put("FirewallServer".toLowerCase(),"");
		defaultProperties.put("FirewallType".toLowerCase(),"NONE");
		defaultProperties.put("FirewallUser".toLowerCase(),"");
		defaultProperties.put("FlattenArrays".toLowerCase(),"");
		defaultProperties.put("FlattenObjects".toLowerCase(),"true");
		defaultProperties.put("GenerateSchemaFiles".toLowerCase(),"Never");
        defaultProperties.put("KerberosKDC".toLowerCase(),"");
        defaultProperties.put("KerberosKeytabFile".toLowerCase(),"");
        defaultProperties.put("KerberosRealm".toLowerCase(),"");
        defaultProperties.put("KerberosServiceKDC".toLowerCase(),"");
        defaultProperties.put("KerberosServiceRealm".toLowerCase(),"");
        defaultProperties.put("KerberosSPN".toLowerCase(),"");
		defaultProperties.put("KerberosTicketCache".toLowerCase(),"");
		defaultProperties.put("KerberosUser".toLowerCase(),"");
		defaultProperties.put("Location".toLowerCase(),"%APPDATA%\\ExampleVendor\\MongoDB Data Provider\\Schema");
        defaultProperties.put("Logfile".toLowerCase(),"");
        defaultProperties.put("LogModules".toLowerCase(),"");
		// Defaults are kept as strings, so numeric settings like -1 here are never parsed or
		// range-checked by this method.
		defaultProperties.put("MaxLogFileCount".toLowerCase(),"-1");
		defaultProperties.put("MaxLogFileSize".toLowerCase(),"100MB");
		defaultProperties.put("MaxRows".toLowerCase(),"-1");
		defaultProperties.put("NoCursorTimeout".toLowerCase(),"false");
		defaultProperties.put("Offline".toLowerCase(),"False");
        defaultProperties.put("Other".toLowerCase(),"");
        defaultProperties.put("Pagesize".toLowerCase(),"4096");
		defaultProperties.put("Password".toLowerCase(),"");
		defaultProperties.put("PoolIdleTimeout".toLowerCase(),"60");
		defaultProperties.put("PoolMaxSize".toLowerCase(),"100");
		defaultProperties.put("PoolMinSize".toLowerCase(),"1");
		defaultProperties.put("PoolWaitTime".toLowerCase(),"60");
		defaultProperties.put("Port".toLowerCase(),"27017");
		defaultProperties.put("PseudoColumns".toLowerCase(),"");
		defaultProperties.put("QueryPassthrough".toLowerCase(),"False");
		defaultProperties.put("Readonly".toLowerCase(),"false");
		defaultProperties.put("ReadPreference".toLowerCase(),"primary");
        defaultProperties.put("ReadPreferenceTags".toLowerCase(),"");
		defaultProperties.put("ReplicaSet".toLowerCase(),"");
		defaultProperties.put("RowScanDepth".toLowerCase(),"100");
		defaultProperties.put("RTK".toLowerCase(),"");
        defaultProperties.put("Server".toLowerCase(),"");
		defaultProperties.put("ServiceKind".toLowerCase(),"MongoDB");
        defaultProperties.put("SSHAuthMode".toLowerCase(),"Password");
        defaultProperties.put("SSHClientCert".toLowerCase(),"");
		defaultProperties.put("SSHClientCertPassword".toLowerCase(),"");
		defaultProperties.put("SSHClientCertSubject".toLowerCase(),"*");
		defaultProperties.put("SSHClientCertType".toLowerCase(),"PEMKEY_FILE");
		defaultProperties.put("SSHPassword".toLowerCase(),"");
		defaultProperties.put("SSHPort".toLowerCase(),"22");
		defaultProperties.put("SSHServer".toLowerCase(),"");
        defaultProperties.put("SSHServerFingerprint".toLowerCase(),"");
		defaultProperties.put("SSHUser".toLowerCase(),"");
		defaultProperties.put("SSLClientCert".toLowerCase(),"");
		defaultProperties.put("SSLClientCertPassword".toLowerCase(),"");
		defaultProperties.put("SSLClientCertSubject".toLowerCase(),"*");
		defaultProperties.put("SSLClientCertType".toLowerCase(),"USER");
		defaultProperties.put("SSLServerCert".toLowerCase(),"");
		defaultProperties.put("Tables".toLowerCase(),"");
		defaultProperties.put("Timeout".toLowerCase(),"60");
		defaultProperties.put("TypeDetectionScheme".toLowerCase(),"RowScan");
        defaultProperties.put("UpdateScheme".toLowerCase(),"Default");
        defaultProperties.put("UseConnectionPooling".toLowerCase(),"False");
		defaultProperties.put("UseFindAPI".toLowerCase(),"True");
		defaultProperties.put("User".toLowerCase(),"");
		defaultProperties.put("UserDefinedViews".toLowerCase(),"");
		defaultProperties.put("UseSSH".toLowerCase(),"false");
		defaultProperties.put("UseSSL".toLowerCase(),"false");
		defaultProperties.put("Verbosity".toLowerCase(),"1");
		defaultProperties.put("Views".toLowerCase(),"");
		defaultProperties.put("WriteConcern".toLowerCase(),"0");
		defaultProperties.put("WriteConcernJournaled".toLowerCase(),"True");
		defaultProperties.put("WriteConcernTimeout".toLowerCase(),"0");
		defaultProperties.put("WriteScheme".toLowerCase(),"Metadata");
		// values given in the connection string override the defaults
		Hashtable ht = SettingsView.parseEntries(connectionString);
		// The raw casts below throw ClassCastException if the parsed table holds a key or value
		// that is not a String.
		Enumeration keys = ht.keys();
		while(keys.hasMoreElements()){
			String k = (String)keys.nextElement();
			String v = (String)ht.get(k);
			// Example: a parsed entry "PORT" -> "1234" lowercases to port and replaces the default
			// 27017. If two parsed keys differ only in case, both map to one key and whichever the
			// enumeration visits last wins. A parsed key that has no default is added as a new
			// entry, so unknown settings still reach the output.
			defaultProperties.put(k.toLowerCase(),v);
		}
		// only non-empty values end up in the result
		keys = defaultProperties.keys();
		while(keys.hasMoreElements()){
			String k = (String)keys.nextElement();
			String v = (String)defaultProperties.get(k);
			if(null != v && 0 != v.length()){
				// The separator is written only before the second and later pairs, so the result
				// has no leading or trailing semicolon. If every value ends up empty, the method
				// returns an empty string.
				if(sb.length() > 0)
					sb.append(";");
				sb.append(k).append("=").append(v);
			}
		}
		// Keys and values are appended as they are, with no escaping, so a value containing ; or =
		// appears unchanged in the returned string.
		return sb.toString();
	}
}
