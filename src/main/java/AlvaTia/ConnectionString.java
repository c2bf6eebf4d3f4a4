package AlvaTia;

import java.util.ArrayList;

final class ConnectionString {
	public final String url;
	public final ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();
	public final ConnectionConfig settings;

	public MongoConnection2 connection;

	public Connection4 logger;
	private ConnectionSettings2 context;

	private ConnectionString(String url, ConnectionSettings2 context) {
		this.url = url;
		this.settings = ConnectionConfig.fromProperties(context);
		this.logger = context.getLogger();
		this.context = context;
	}

	static ConnectionString parse(String url, ConnectionSettings2 context) {
		final ConnectionString cs = new ConnectionString(url, context);
		final ServerEntry me = new ServerEntry();
		me.config = ConnectionConfig.fromProperties(context);
		cs.servers.add(me);

		final String clusterString = context.getProperty("ReplicaSet");
		final String dnsUrl = me.config.server;
		// An empty server property fails before any lookup, whichever branch follows.
		if (StringUtils.isEmpty(dnsUrl)) {
			throw ErrorFactory2.create(ErrorMessages.newError("The Server Property must be specified."));
		}
		if (dnsUrl.startsWith("mongodb+srv://")) {
			final Connection4 log = context.getLogger();
			DnsLookup dnsSeedLookup;
			// Any DriverException from creating or running the lookup is rewrapped through
			// ErrorFactory2; a lookup that returns no seeds fails just below.
			try {
				dnsSeedLookup = DnsLookup.create(
						log, me.config.dnsServer, me.config.timeout,
						DnsLookup.DEFAULT_OPTIONS);
				if (null != log) {
					log.log(2, Messages.CONNECTION_CATEGORY,
							ErrorMessages.format("Starting to get DNS seeds from {0}.", dnsUrl));
				}
				dnsSeedLookup.lookup(dnsUrl, "mongodb+srv://", "_mongodb._tcp.");
			} catch (DriverException e) {
				throw ErrorFactory2.create(e);
			}
			if (null != log) {
				log.log(2, Messages.CONNECTION_CATEGORY,
						ErrorMessages.format("Getting {0} DNS seeds.",
								dnsSeedLookup.getSeedCount()));
			}
			if (dnsSeedLookup.getSeedCount() == 0) {
				throw ErrorFactory2.create(ErrorMessages
						.newError("It fails to get DNS seed list, please check the address '{0}'.", dnsUrl));
			}
			// add the hostNames;
			for (int i = 0; i < dnsSeedLookup.getSeedCount(); i++) {
				if (null != log) {
					log.log(2, Messages.CONNECTION_CATEGORY,
							ErrorMessages.format("DNS Seed: host={0}, port={1}.",
									dnsSeedLookup.getHost(i), dnsSeedLookup.getPort(i)));
				}
				// Seed 0 replaces the host and port of the first entry instead of adding one, so
				// three seeds give three entries; a non-numeric port makes parseInt throw
				// NumberFormatException.
				if (i == 0) {
					me.config.server = dnsSeedLookup.getHost(0);
					me.config.port = Integer.parseInt(dnsSeedLookup.getPort(0));
				} else {
					final ConnectionConfig setting = ConnectionConfig.fromProperties(context);
					setting.server = dnsSeedLookup.getHost(i);
					setting.port = Integer.parseInt(dnsSeedLookup.getPort(i));
					final ServerEntry sn = new ServerEntry();
					sn.config = setting;
					cs.servers.add(sn);
				}
			}
		} else {
			// Without a ReplicaSet list, only the configured server is returned.
			if (StringUtils.isEmpty(clusterString)) {
				return cs;
			}
			// Each comma-separated item is host or host:port, and its entry is appended after the
			// configured server; "a:1,b" adds a:1 and b:27017, and a port that can't be parsed
			// falls back to 27017.
			final String[] S = StringUtils.split(clusterString, ",");
			for (final String s : S) {
				final String[] hp = StringUtils.split(s, ":");
				String host = null;
				int port = 27017;
				if (hp.length > 1) {
					host = hp[0];
					try {
						port = StringUtils.parseIntOrDefault(hp[1], 27017);
					} catch (Exception ex) {
						// ignore;
					}
				} else if (hp.length > 0) {
					host = hp[0];
				} else {
					continue;
				}
				final ConnectionConfig setting = ConnectionConfig.fromProperties(context);
				setting.server = host;
				setting.port = port;
				final ServerEntry sn = new ServerEntry();
				sn.config = setting;
				cs.servers.add(sn);
			}
		}

		return cs;
	}

	public ConnectionSettings2 getContext() {
		return context;
	}
}
