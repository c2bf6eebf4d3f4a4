/*
 * Queries DNS through the JNDI DNS provider for the chosen record type and fills the inherited
 * hosts and ports arrays, one entry per returned record. The constructor settles the record type,
 * then each lookup call applies an optional name-prefix filter, builds a query name, asks the
 * server, and parses each value as either an A address or an SRV target and port.
 */
package AlvaTia;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Resolves A or SRV records through the JNDI DNS provider.
 */
class DnsSrvLookup extends DnsLookup {

	/**
	 * Constructor
	 *
	 * @param connection
	 * @param timeout
	 * @param recordName
	 */
	public DnsSrvLookup(Connection4 connection,
			int timeout,
			String recordName) {
		super(connection, timeout, recordName);

		// When lookupType matches recordType ignoring case, the query is switched to A records.
		if (StringUtils.equalsIgnoreCase(this.lookupType,
				this.recordType)) {
			this.recordType = "A";
		}
	}

	/**
	 * Call the DNS server to return the server name/port number pairs
	 */
	@Override
	public void lookup(String recordName, String bitmask, String zoneName) throws DriverException {
		// Runs before the prefix check, so it also happens when the lookup returns early.
		reset();
		if (!StringUtils.isEmpty(bitmask)) {
			// A non-empty bitmask acts as a required prefix, and names without it are skipped
			// without any query.
			if (!recordName.startsWith(bitmask)) {
				return;
			}
		}

		DirContext context = null;

		try {
			Hashtable<String, Object> env = new Hashtable<String, Object>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
			// An empty dnsServer leaves the choice of server to the provider.
			env.put(Context.PROVIDER_URL, StringUtils.isEmpty(this.dnsServer) ? "dns:" : "dns://" + this.dnsServer);
			// The provider takes milliseconds as a string, so a 5 second timeout becomes "5000".
			env.put("com.sun.jndi.dns.timeout.initial",
					(this.timeoutSeconds * 1000) + "");

			// Look up the host information by
			// name
			context = new InitialDirContext(env);

			Attributes answers = context.getAttributes(buildQueryName(recordName, bitmask, zoneName),
					new String[] {this.recordType});

			Attribute attr = answers.get(this.recordType);

			if (attr != null) {
				int srvCount = attr.size();
				if (srvCount > 0) {
					this.hosts = new String[srvCount];
					// Ports stay null for A records, which carry no port.
					this.ports = new String[srvCount];
					NamingEnumeration<?> values = attr.getAll();
					int count = 0;
					while (values.hasMore()) {
						String srvStr = (String) values.next();
						if (this.context != null) // no log without Logfile
						this.context.log(0,
								LogCategory.DNS_RECORD,
								StringUtils.format(
										"DNS Record: {0}.", new String[] {srvStr}));
						if (StringUtils.equalsIgnoreCase(
								"A", this.recordType)) {
							this.hosts[count] = srvStr;
						}
						else if (StringUtils.equalsIgnoreCase(
								"SRV", this.recordType)) {
							/* split the SRV string into its individual parts:
							 * "priority weight port target."
							 */
							String[] parts = StringUtils.split(srvStr, ' ');

							if (parts != null &&
									parts.length == 4) {
								// An SRV value "10 5 389 host.example." gives host "host.example"
								// and port "389".
								this.hosts[count] = StringUtils.stripTrailingChar(parts[3],
										'.');
								this.ports[count] = parts[2];
							}
							else {
								throw ErrorFactory2.driverError(new DriverMessage.Builder().message(
										"Invalid SRV record format: {0}.",
										new Object[] {srvStr}).build());
							}
						}
						else {
							throw ErrorFactory2.internalError(new DriverMessage.Builder().message(
									"The DNS Record Type '{0}' is not supported.", new Object[] {this.recordType}).build());
						}
						count++;
					}
					values.close();
				}
			}
		}
		catch (Exception e) {
			throw ErrorFactory2.fromThrowable(e);
		}
		finally {
			if (context != null) {
				try {
					// Close failures are ignored so they cannot replace the lookup's result or
					// exception.
					context.close();
				}
				catch (Exception e) {
					// ignore
				}
			}
		}
	}
}
