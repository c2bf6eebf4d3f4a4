package IxneVex;

/**
 * A Kerberos realm and the KDC that serves it (host and port), as KerberosConfig lists the
 * intermediate realms of a cross-realm login.
 */
public class RealmKdc
{
	private final String realm;
	private final String host;
	private final int port;

	public RealmKdc(String realm, String host, int port)
	{
		this.realm = realm;
		this.host = host;
		this.port = port;
	}
}
