/*
 * Gathers Kerberos settings for a connection from job properties, environment variables and the
 * krb5 configuration file into one object. fromJob is the entry point: it reads KDC addresses,
 * user, realm, service principal and ticket cache, fills the realm and user from each other,
 * replaces a _HOST placeholder, builds the intermediate realm KDC list and locates a matching
 * ticket cache. The other lookups (default realm, realms, encryption types, KDCs) load the file
 * named by getConfigPath again on each call. Most of them log parse failures through the job's
 * logger and rethrow them as driver errors.
 */
package IxneVex;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import AlvaTia.Connection4;
import AlvaTia.ConnectionSettings2;
import AlvaTia.DriverException;
import AlvaTia.DriverUtils;
import AlvaTia.ErrorFactory2;
import AlvaTia.LogCategory;
import AlvaTia.StringUtils;

public class KerberosConfig
{
	/**
	 * The encryption types accepted from the krb5 file; joined with commas, they are also the
	 * fallback list when the file names none of them.
	 */
	private static final String[] supportedEncryptionTypes = { "aes256-cts-hmac-sha1-96", "aes128-cts-hmac-sha1-96", "rc4-hmac", "des-cbc-md5" };
	private boolean useTcp;
	private boolean forwardable;
	private int verbosity;
	private int timeout;
	private int retryCount;
	private String user;
	private String password;
	private String kdcHost;
	private int kdcPort;
	private String realm;
	private String keytabFile;
	private String ticketCache;
	private String serviceKdcHost;
	private int serviceKdcPort;
	private String serviceRealm;
	private String servicePrincipal;
	private String encryptionTypes;
	private String server;
	/**
	 * Taken from the job in fromJob; when it is null, parse failures go unlogged but are still
	 * rethrown wherever the method rethrows.
	 */
	private Connection4 logger;
	/**
	 * Built once in fromJob; getIntermediateRealms returns this same list, so every caller shares
	 * it.
	 */
	private ArrayList<RealmKdc> intermediateRealms;

	public static KerberosConfig fromJob(ConnectionSettings2 job) throws DriverException
	{
		KerberosConfig config = new KerberosConfig();

		// The logger is set first because getRealms and findKdcs, which run later while the
		// intermediate realms are built, log through it.
		config.logger = job.getLogger();

		String kdcAddress = job.getProperty("KerberosKDC");

		if (!StringUtils.isNullOrEmpty(kdcAddress))
		{
			// An address that splits into exactly two parts gives host and port, e.g. "kdc1:750"
			// gives host kdc1 and port 750, with 88 passed to parseInt as the default.
			String[] sa = StringUtils.split(kdcAddress, true, ":");

			if (sa.length == 2)
			{
				config.kdcHost = sa[0];
				config.kdcPort = StringUtils.parseInt(sa[1], 88);
			}
			else
			{
				// Any other value, such as "kdc1", is kept whole as the host, and the port comes
				// from KerberosKDCPort with a default of 88.
				config.kdcHost = kdcAddress;
				config.kdcPort = StringUtils.parseInt(job.getProperty("KerberosKDCPort"), 88);
			}
		}

		String serviceKdcAddress = job.getProperty("KerberosServiceKDC");

		if (!StringUtils.isNullOrEmpty(serviceKdcAddress))
		{
			String[] sa = StringUtils.split(serviceKdcAddress, true, ":");

			if (sa.length == 2)
			{
				config.serviceKdcHost = sa[0];
				config.serviceKdcPort = StringUtils.parseInt(sa[1], 88);
			}
			else
			{
				config.serviceKdcHost = serviceKdcAddress;
				config.serviceKdcPort = StringUtils.parseInt(job.getProperty("KerberosServiceKDCPort"), 88);
			}
		}
		else if (!StringUtils.isNullOrEmpty(kdcAddress))
		{
			// Without its own address, the service KDC reuses the main KDC, but only when
			// KerberosKDC was given; otherwise both stay unset and getServiceKdcAddress falls back
			// to the file lookup for the service realm.
			config.serviceKdcHost = config.kdcHost;
			config.serviceKdcPort = config.kdcPort;
		}

		// server must be set before the service principal is resolved below, because a _HOST
		// placeholder is replaced from it.
		config.server = job.getProperty("server");
		config.verbosity = StringUtils.parseInt(job.getProperty("Verbosity"), 3);
		config.timeout = StringUtils.parseInt(job.getProperty("Timeout"), 30);
		config.useTcp = StringUtils.toBoolean(job.getProperty("KerberosUseTCP"), true);
		config.forwardable = StringUtils.toBoolean(job.getProperty("KerberosForwardable"), true);

		String jobUser = job.getProperty("kerberosuser");
		// A non-empty kerberosuser wins over the general user property.
		config.user = StringUtils.isNullOrEmpty(jobUser) ? job.getProperty("user") : jobUser;
		config.password = job.getProperty("password");
		config.realm = job.getProperty("KerberosRealm");
		config.keytabFile = job.getProperty("kerberoskeytabfile");

		config.ticketCache = job.getProperty("KerberosTicketCache");

		if (StringUtils.isNullOrEmpty(config.ticketCache))
		{
			// KRB5CCNAME from the environment is used only when no KerberosTicketCache property is
			// set.
			config.ticketCache = System.getenv("KRB5CCNAME");
		}

		// When realm and user are both given and the user has no '@', the user becomes user@realm,
		// e.g. svc and CORP give svc@CORP. Otherwise a missing realm is taken from the user, e.g.
		// svc@CORP gives realm CORP. A user whose '@' is at index 0 yields no realm.
		if (StringUtils.isNullOrEmpty(config.realm) || StringUtils.isNullOrEmpty(config.user) || config.user.indexOf('@') >= 0)
		{
			if (StringUtils.isNullOrEmpty(config.realm) && !StringUtils.isNullOrEmpty(config.user) && config.user.indexOf('@') > 0)
			{
				// retrieves realm from user.
				config.realm = config.user.substring(config.user.indexOf('@') + 1);
			}
		}
		else
		{
			config.user = config.user + "@" + config.realm;
		}

		config.servicePrincipal = job.getProperty("kerberosspn");
		config.serviceRealm = job.getProperty("KerberosServiceRealm");

		if (StringUtils.isNullOrEmpty(config.serviceRealm))
		{
			// The service realm defaults to the user's realm, so this must follow the realm
			// resolution above.
			config.serviceRealm = config.realm;
		}

		if (!StringUtils.isNullOrEmpty(config.servicePrincipal))
		{
			config.servicePrincipal = config.resolveHostInPrincipal(config.servicePrincipal);
		}

		// Runs after user and realms are known; it reads the krb5 file, so an error in that file
		// fails fromJob.
		config.intermediateRealms = buildIntermediateRealms(job, config);

		if (!StringUtils.isNullOrEmpty(config.ticketCache))
		{
			String cache = null;

			// A plain cache path is used as it is; a directory or a DIR: or DIR:: value is instead
			// searched for a cache that matches the service realm and user.
			if (!StringUtils.isDirectory(config.ticketCache) && !StringUtils.startsWith(config.ticketCache, "DIR::", true) && !StringUtils.startsWith(config.ticketCache, "DIR:", true))
			{
				cache = config.ticketCache;
			}

			if (cache == null)
			{
				try
				{
					// Uses the user and service realm resolved above, so this step must stay after
					// them.
					cache = TicketCacheFinder.find(config.ticketCache, config.serviceRealm, config.user);
				}
				catch (Exception ex)
				{
					Connection4 jobLogger = job.getLogger();

					if (jobLogger != null)
					{
						jobLogger.log(3, LogCategory.KERBEROS, "Search Ticket cache falied. Error: {0}", new Object[] { StringUtils.errorMessage(ex) });

						throw ErrorFactory2.fromThrowable(ex);
					}
				}

				// An empty search result clears ticketCache and fails the setup with a
				// DriverException.
				if (StringUtils.isNullOrEmpty(cache))
				{
					if (config.logger != null)
					{
						config.logger.log(2, LogCategory.KERBEROS, "Search ticket cache from '{0}' failed, no matching credential found for realm '{1}'.", new Object[] { config.ticketCache, config.serviceRealm });
					}

					config.ticketCache = null;

					throw ErrorFactory2.fromThrowable(new DriverException("Kerberos", "No Matching credential found."));
				}

				// On success the directory value is replaced by the cache that was found.
				config.ticketCache = cache;
			}
		}

		config.retryCount = StringUtils.parseInt(job.getProperty("KerberosRetryCount"), 3);

		// Whitespace is stripped from the list, e.g. "rc4-hmac, des-cbc-md5" becomes
		// "rc4-hmac,des-cbc-md5".
		config.encryptionTypes = StringUtils.replaceAll(job.getProperty("KerberosEncryptionTypes"), "\\s", "");

		return config;
	}

	/**
	 * Merges intermediate realm KDCs from the three comma-separated job properties with the first
	 * KDC of each realm in the krb5 file. Entries are keyed by normalized realm name, so a file
	 * entry replaces a property entry for the same realm. A missing port defaults to 88, e.g.
	 * realms "A,B" with ports "750" give A:750 and B:88. The result's order follows Hashtable key
	 * enumeration, not the property order.
	 */
	private static ArrayList<RealmKdc> buildIntermediateRealms(ConnectionSettings2 job, KerberosConfig config) throws DriverException
	{
		ArrayList<RealmKdc> list = new ArrayList<RealmKdc>();
		Hashtable<String, RealmKdc> intermediates = new Hashtable();

		String jobRealms = job.getProperty("KerberosIntermediateRealms");
		String jobHosts = job.getProperty("KerberosIntermediateKDCHosts");
		String jobPorts = job.getProperty("KerberosIntermediateKDCPorts");

		if (!StringUtils.isNullOrEmpty(jobRealms))
		{
			String[] realms = StringUtils.split(jobRealms, true, ",");
			String[] hosts = StringUtils.split(jobHosts, true, ",");
			String[] ports = StringUtils.split(jobPorts, true, ",");

			// Each realm needs a host at the same index, while the port list may be shorter.
			if (realms.length != hosts.length)
			{
				throw ErrorFactory2.fromThrowable(new DriverException("Kerberos", "The intermediate host/realm were not matched for Kerberos"));
			}

			for (int i = 0; i < realms.length; i++)
			{
				String realm = realms[i];
				String host = hosts[i];
				int port = (ports == null || i >= ports.length || ports[i] == null) ? 88 : StringUtils.parseInt(ports[i], 88);

				intermediates.put(DriverUtils.normalizeIdentifier(realm), new RealmKdc(realm, host, port));
			}
		}

		ArrayList<String> realms = config.getRealms();

		// findKdcs throws when a realm has no kdc or master_kdc entry, so a single incomplete
		// realm block fails the whole build.
		for (String realm : realms)
		{
			ArrayList<String> kdcs = config.findKdcs(realm);

			if (kdcs.isEmpty())
			{
				continue;
			}

			// Only the first KDC of each realm is used, split into host and port the same way as
			// KerberosKDC.
			String[] sa = StringUtils.split(kdcs.get(0), true, ":");

			if (sa.length == 2)
			{
				intermediates.put(DriverUtils.normalizeIdentifier(realm), new RealmKdc(realm, sa[0], StringUtils.parseInt(sa[1], 88)));
			}
			else
			{
				intermediates.put(DriverUtils.normalizeIdentifier(realm), new RealmKdc(realm, sa[0], 88));
			}
		}

		Enumeration<String> iter = intermediates.keys();

		while (iter.hasMoreElements())
		{
			String key = iter.nextElement();

			list.add(intermediates.get(key));
		}

		return list;
	}

	public int getVerbosity()
	{
		return verbosity;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getServicePrincipal()
	{
		return servicePrincipal;
	}

	public void setServicePrincipal(String servicePrincipal)
	{
		// Setting the principal applies the same realm stripping and _HOST replacement as fromJob.
		this.servicePrincipal = resolveHostInPrincipal(servicePrincipal);
	}

	public String getTicketCache()
	{
		return ticketCache;
	}

	public String getKeytabFile()
	{
		return keytabFile;
	}

	public String getServiceRealm()
	{
		return serviceRealm;
	}

	public String getRealm()
	{
		return realm;
	}

	public boolean isUseTcp()
	{
		return useTcp;
	}

	public boolean isForwardable()
	{
		return forwardable;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public String getEncryptionTypes()
	{
		return encryptionTypes;
	}

	public void setEncryptionTypes(String encryptionTypes)
	{
		this.encryptionTypes = encryptionTypes;
	}

	public ArrayList<RealmKdc> getIntermediateRealms()
	{
		return intermediateRealms;
	}

	public String getDefaultRealm() throws DriverException
	{
		// Returns null when the config file is absent or libdefaults has no default_realm; the
		// first default_realm entry wins, with the name compared case-insensitively.
		String ret = null, conf = getConfigPath();

		if (!DriverUtils.fileExists(conf))
		{
			return ret;
		}

		try
		{
			Krb5Config krb5conf = new Krb5Config();
			Krb5ConfigLoader krb5loader = new Krb5ConfigLoader(krb5conf);
			krb5loader.load(conf);

			Krb5Section section = krb5conf.getSection("libdefaults");

			if (section != null)
			{
				ArrayList<Krb5Property> props = section.getProperties();

				for (Krb5Property prop : props)
				{
					if (StringUtils.equalsIgnoreCase(prop.getName(), "default_realm"))
					{
						ret = prop.getValue();
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (logger != null)
			{
				logger.log(3, LogCategory.KERBEROS, "Parse krb5conf({0}) failed. Exception: {1}", new Object[] { conf, StringUtils.errorMessage(ex) });
			}

			throw ErrorFactory2.fromThrowable(ex);
		}

		return ret;
	}

	public ArrayList<String> getRealms() throws DriverException
	{
		ArrayList<String> ret = new ArrayList();
		String conf = getConfigPath();

		if (!DriverUtils.fileExists(conf))
		{
			return ret;
		}

		try
		{
			Krb5Config krb5conf = new Krb5Config();
			Krb5ConfigLoader krb5loader = new Krb5ConfigLoader(krb5conf);
			krb5loader.load(conf);

			Krb5Section section = krb5conf.getSection("realms");

			// Each child block of the realms section contributes its name, in the order
			// getChildren returns them.
			if (section != null && section.hasChildren())
			{
				ArrayList<Krb5Section> realmBlocks = section.getChildren();

				for (int i = 0; i < realmBlocks.size(); i++)
				{
					Krb5Section realmBlock = realmBlocks.get(i);

					ret.add(realmBlock.getName());
				}
			}
		}
		catch (Exception ex)
		{
			if (logger != null)
			{
				logger.log(3, LogCategory.KERBEROS, "Parse krb5conf({0}) failed. Exception: {1}", new Object[] { conf, StringUtils.errorMessage(ex) });
			}

			throw ErrorFactory2.fromThrowable(ex);
		}

		return ret;
	}

	public String getDefaultEncryptionTypes()
	{
		// Starts from all four supported types, so a missing or unreadable file still yields a
		// full list.
		String ret = String.join(",", supportedEncryptionTypes);

		String conf = getConfigPath();

		if (!DriverUtils.fileExists(conf))
		{
			return ret;
		}

		try
		{
			HashSet<String> set = new HashSet<String>();
			Krb5Config krb5conf = new Krb5Config();
			Krb5ConfigLoader krb5loader = new Krb5ConfigLoader(krb5conf);
			krb5loader.load(conf);

			Krb5Section section = krb5conf.getSection("libdefaults");

			if (section != null)
			{
				ArrayList<Krb5Property> props = section.getProperties();

				for (Krb5Property prop : props)
				{
					// Entries from all three properties are pooled and split on spaces, and only
					// names in supportedEncryptionTypes are kept; the HashSet drops duplicates and
					// does not keep their order.
					if (StringUtils.equalsIgnoreCase(prop.getName(), "default_tgs_enctypes") || StringUtils.equalsIgnoreCase(prop.getName(), "default_tkt_enctypes") || StringUtils.equalsIgnoreCase(prop.getName(), "permitted_enctypes"))
					{
						String[] types = StringUtils.split(prop.getValue(), false, " ");

						for (int i = 0; i < types.length; i++)
						{
							if (StringUtils.contains(supportedEncryptionTypes, types[i]))
							{
								set.add(types[i]);
							}
						}
					}
				}
			}

			if (set.size() != 0)
			{
				ret = String.join(",", set);
			}
		}
		catch (Exception ex)
		{
			// Unlike the other lookups, a parse failure here is only logged, and the default list
			// is returned.
			if (logger != null)
			{
				logger.log(3, LogCategory.KERBEROS, "Parse krb5conf({0}) failed. Exception: {1}", new Object[] { conf, StringUtils.errorMessage(ex) });
			}
		}

		return ret;
	}

	public ArrayList<String> findKdcs(String realm) throws DriverException
	{
		ArrayList<String> kdcs = new ArrayList();
		String conf = getConfigPath();

		try
		{
			if (DriverUtils.fileExists(conf))
			{
				kdcs = readKdcsFromConfig(realm, conf);
			}

			// A missing file and an empty entry list both count as not found; kdcNotFound throws,
			// and the catch below logs the error and rethrows it.
			if (kdcs.size() == 0)
			{
				throw kdcNotFound(realm);
			}
		}
		catch (Exception ex)
		{
			if (logger != null)
			{
				logger.log(3, LogCategory.KERBEROS, "Parse krb5conf({0}) failed. Exception: {1}", new Object[] { conf, StringUtils.errorMessage(ex) });
			}

			throw ErrorFactory2.fromThrowable(ex);
		}

		return kdcs;
	}

	public ArrayList<String> getKdcAddress() throws Exception
	{
		ArrayList<String> kdcs = new ArrayList();

		if (!StringUtils.isNullOrEmpty(kdcHost))
		{
			// An explicit KDC property wins over the file and is returned as a single "host:port"
			// entry, such as "kdc1:88".
			kdcs.add(StringUtils.format("{0}:{1}", new String[] { kdcHost, (kdcPort + "") }));

			return kdcs;
		}

		return findKdcs(realm);
	}

	public ArrayList<String> getServiceKdcAddress() throws Exception
	{
		ArrayList<String> kdcs = new ArrayList();

		if (!StringUtils.isNullOrEmpty(serviceKdcHost))
		{
			kdcs.add(StringUtils.format("{0}:{1}", new String[] { serviceKdcHost, (serviceKdcPort + "") }));

			return kdcs;
		}

		return findKdcs(serviceRealm);
	}

	/**
	 * Returns the Path of the file "krb5.conf" or "krb5.ini" (MS Windows)
	 */
	public String getConfigPath()
	{
		// KRB5_CONFIG is used only when it names an existing file; otherwise the OS default is
		// chosen. For an OS name that starts with neither Windows nor Unix, the environment value,
		// possibly null, is returned unchanged.
		String path = System.getenv("KRB5_CONFIG");

		if (StringUtils.isNullOrEmpty(path) || !DriverUtils.fileExists(path))
		{
			// Auto detect

			String os = StringUtils.getOsName();

			if (os.startsWith("Windows"))
			{
				path = "C:\\ProgramData\\MIT\\Kerberos5\\krb5.ini";
			}
			else if (os.startsWith("Unix"))
			{
				path = "/etc/krb5.conf";
			}
		}

		return path;
	}

	// Drops the realm part of the principal and replaces a "_HOST"
	// placeholder with the canonical host name of the server.
	private String resolveHostInPrincipal(String principal)
	{
		// E.g. "HTTP/_HOST@CORP" becomes "HTTP/" followed by the canonical server name, and
		// "svc@CORP" becomes "svc"; any exception leaves the principal as it was passed in.
		String ret = principal;

		try
		{
			String value = null;

			if (ret.indexOf('@') > 0)
			{
				value = ret.substring(0, ret.indexOf('@'));
			}
			else
			{
				value = ret;
			}

			StringBuilder buff = new StringBuilder();

			int p = value.indexOf('/');

			if (p > 0)
			{
				String service = value.substring(0, p);
				String host = value.substring(p + 1);

				if (host.equals("_HOST"))
				{
					host = getCanonicalHost();
				}

				buff.append(service).append("/").append(host);
			}
			else
			{
				buff.append(value);
			}

			ret = buff.toString();
		}
		catch (Exception ignored)
		{
		}

		return ret;
	}

	private String getCanonicalHost() throws Exception
	{
		String host = null;

		try
		{
			// A failed lookup falls back to the raw server value.
			host = InetAddress.getByName(server).getCanonicalHostName();
		}
		catch (Exception ex1)
		{
			host = server;
		}

		return host;
	}

	private ArrayList<String> readKdcsFromConfig(String realm, String conf) throws Exception
	{
		Krb5Config krb5conf = new Krb5Config();
		Krb5ConfigLoader krb5loader = new Krb5ConfigLoader(krb5conf);
		krb5loader.load(conf);

		Krb5Section section = krb5conf.getSection("realms");
		ArrayList<String> ret = new ArrayList();

		if (section != null)
		{
			// kdc values come first, and master_kdc values are appended to the same list after
			// them.
			section.collectValues(realm, "kdc", ret);
			section.collectValues(realm, "master_kdc", ret);
		}

		return ret;
	}

	/**
	 * Builds the not-found error and throws it itself instead of returning it.
	 */
	private static Exception kdcNotFound(String realm) throws Exception
	{
		String message = "Kerberos Error: Cannot find a valid KDC host for Kerberos Realm " + realm + " from specified properties or krb5.conf/krb5.ini";

		throw ErrorFactory2.fromThrowable(new DriverException("Kerberos", message));
	}
}
