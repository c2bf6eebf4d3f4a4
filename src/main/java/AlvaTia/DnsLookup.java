package AlvaTia;

/**
 * Looks up the seed list of a mongodb+srv:// address: the host and port of each record found.
 */
abstract class DnsLookup {
	/** The record type asked for by default: SRV records under the _mongodb._tcp. zone. */
	public static final String DEFAULT_OPTIONS = "SRV";

	protected final Connection4 context;
	protected final int timeoutSeconds;
	protected final String lookupType = "HOST";
	protected String recordType;
	/** The DNS server to ask (host or host:port); the system's resolver when empty. */
	protected String dnsServer;
	protected String[] hosts;
	protected String[] ports;

	protected DnsLookup(Connection4 context, int timeout, String recordType) {
		this.context = context;
		this.timeoutSeconds = timeout;
		this.recordType = recordType;
	}

	public static DnsLookup create(Connection4 log, String dnsServer, int timeout, String recordType) {
		DnsLookup lookup = new DnsSrvLookup(log, timeout, recordType);
		lookup.dnsServer = dnsServer;
		return lookup;
	}

	public abstract void lookup(String recordName, String bitmask, String zoneName) throws DriverException;

	protected void reset() {
		this.hosts = null;
		this.ports = null;
	}

	// "mongodb+srv://host.example.com/db?x=y" gives "_mongodb._tcp.host.example.com".
	protected String buildQueryName(String recordName, String bitmask, String zoneName) {
		String name = recordName;
		if (!StringUtils.isEmpty(bitmask) && name.startsWith(bitmask)) {
			name = name.substring(bitmask.length());
		}
		int end = name.indexOf('/');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return (zoneName == null ? "" : zoneName) + name;
	}

	public int getSeedCount() {
		return this.hosts == null ? 0 : this.hosts.length;
	}

	public String getHost(int i) {
		return this.hosts[i];
	}

	public String getPort(int i) {
		return this.ports[i] == null ? "27017" : this.ports[i];
	}
}
