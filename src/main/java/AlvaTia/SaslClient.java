package AlvaTia;

import IxneVex.KerberosConfig;

/**
 * The client side of SASL GSSAPI (RFC 4752) over KerberosTokenProvider: the first token comes from
 * a Kerberos login and a new security context, later ones continue that context, and the last
 * step answers the server's security-layer offer.
 */
class SaslClient extends KerberosTokenProvider {
	private final MongoConnection2 connection;
	private String servicePrincipal;
	private String user;
	private String password;
	private String realm;
	private String kdc;
	private String keytab;
	private String ticketCache;
	private String krb5Conf;
	private boolean mutualAuth = true;
	private boolean delegation = false;
	private boolean started = false;
	private boolean complete = false;
	private byte[] challenge = null;

	public SaslClient(MongoConnection2 connection, byte[] servicePrincipal) {
		this.connection = connection;
		this.servicePrincipal = servicePrincipal == null ? null : new String(servicePrincipal, java.nio.charset.StandardCharsets.UTF_8);
	}

	public void setMutualAuth(boolean mutualAuth) {
		this.mutualAuth = mutualAuth;
	}

	public void setDelegation(boolean delegation) {
		this.delegation = delegation;
	}

	/**
	 * Takes the user, password, realm, KDC and (when none was given) the service principal; on a
	 * connection with properties, those of its KerberosConfig: the Kerberos user (KerberosUser or
	 * User, "@realm" added), the realm (KerberosRealm, the user's or krb5.conf's default_realm), the
	 * KDC (KerberosKDC, else the realm's in krb5.conf), the keytab (KerberosKeytabFile), the ticket
	 * cache (KerberosTicketCache or KRB5CCNAME), the krb5.conf file (KRB5_CONFIG or the system's) and
	 * the SPN (KerberosSPN, _HOST replaced by the server's name).
	 */
	public void load(ConnectionConfig settings) throws DriverException {
		this.user = settings.user;
		this.password = settings.password;
		this.realm = settings.kerberosRealm;
		this.kdc = settings.kerberosKdc;
		if (NameUtil.isEmpty(this.servicePrincipal)) {
			this.servicePrincipal = "mongodb/" + settings.server;
		}
		if (connection == null || connection.getContext() == null) {
			return;
		}
		KerberosConfig kerberos = KerberosConfig.fromJob(connection.getContext());
		this.user = kerberos.getUser();
		this.password = kerberos.getPassword();
		// without KerberosRealm or a realm in the user name, krb5.conf's default_realm (read here,
		// as the JDK's own reading is not open to the driver)
		this.realm = NameUtil.isEmpty(kerberos.getRealm()) ? kerberos.getDefaultRealm() : kerberos.getRealm();
		if (!NameUtil.isEmpty(this.realm) && !NameUtil.isEmpty(this.user) && this.user.indexOf('@') < 0) {
			this.user = this.user + "@" + this.realm;
		}
		this.keytab = kerberos.getKeytabFile();
		this.ticketCache = kerberos.getTicketCache();
		this.krb5Conf = kerberos.getConfigPath();
		if (!NameUtil.isEmpty(kerberos.getServicePrincipal())) {
			this.servicePrincipal = kerberos.getServicePrincipal();
		}
		try {
			// java.security.krb5.kdc takes host names only (':' separates hosts there), so a KDC
			// port other than 88 can only come from krb5.conf itself
			StringBuilder hosts = new StringBuilder();
			for (String address : NameUtil.isEmpty(settings.kerberosKdc) ? kerberos.findKdcs(this.realm) : kerberos.getKdcAddress()) {
				hosts.append(hosts.length() > 0 ? " " : "").append(StringUtils.split(address, true, ":")[0]);
			}
			this.kdc = hosts.toString();
		}
		catch (Exception e) {
			logMessage("KDC: " + StringUtils.errorMessage(e));
			this.kdc = null;
		}
	}

	/**
	 * The Krb5LoginModule options: reread the Kerberos configuration (the realm, KDC and krb5.conf
	 * set for this login), and log in from the keytab and the ticket cache when they are given.
	 */
	private String loginOptions() {
		StringBuilder options = new StringBuilder("refreshKrb5Config=true");
		if (!NameUtil.isEmpty(keytab)) {
			options.append(";useKeyTab=true;keyTab=").append(keytab);
		}
		if (!NameUtil.isEmpty(ticketCache)) {
			options.append(";useTicketCache=true;ticketCache=").append(StringUtils.startsWith(ticketCache, "FILE:", true) ? ticketCache.substring(5) : ticketCache);
		}
		if ((!NameUtil.isEmpty(keytab) || !NameUtil.isEmpty(ticketCache)) && !NameUtil.isEmpty(user)) {
			options.append(";principal=").append(user);
		}
		return options.toString();
	}

	public boolean isComplete() {
		return complete;
	}

	public byte[] nextToken() throws AuthException {
		if (!started) {
			started = true;
			// "service/host@REALM": the realm is not part of a host-based service name
			String spn = servicePrincipal;
			if (spn.indexOf('/') > 0 && spn.indexOf('@') > spn.indexOf('/')) {
				spn = spn.substring(0, spn.indexOf('@'));
			}
			// the krb5.conf found (KRB5_CONFIG or the system's), unless the JVM names one already
			boolean setConf = System.getProperty("java.security.krb5.conf") == null && DriverUtils.fileExists(krb5Conf);
			if (setConf) {
				System.setProperty("java.security.krb5.conf", krb5Conf);
				logMessage("krb5.conf: " + krb5Conf);
			}
			try {
				fetchKerberosToken(user, null, password, spn, loginOptions(), realm, kdc, true);
			}
			finally {
				if (setConf) {
					System.clearProperty("java.security.krb5.conf");
				}
			}
			if (getToken() == null) {
				throw new AuthException(0, "Cannot get Kerberos authentication token.");
			}
			return getToken();
		}
		if (!isContextEstablished()) {
			return continueContext(challenge);
		}
		complete = true;
		return wrapSecurityLayer(challenge, user);
	}

	public void acceptToken(byte[] token) {
		this.challenge = token == null ? new byte[0] : token;
	}

	@Override
	public byte[] processToken(byte[] token) {
		return null;
	}

	@Override
	public void logMessage(String msg) {
		if (connection != null) {
			connection.logMessage(msg, 3);
		}
	}
}
