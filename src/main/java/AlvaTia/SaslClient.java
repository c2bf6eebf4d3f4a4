package AlvaTia;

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

	/** Takes the user, password, realm, KDC and (when none was given) the service principal. */
	public void load(ConnectionConfig settings) {
		this.user = settings.user;
		this.password = settings.password;
		this.realm = settings.kerberosRealm;
		this.kdc = settings.kerberosKdc;
		if (NameUtil.isEmpty(this.servicePrincipal)) {
			this.servicePrincipal = "mongodb/" + settings.server;
		}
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
			fetchKerberosToken(user, null, password, spn, "", realm, kdc, true);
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
