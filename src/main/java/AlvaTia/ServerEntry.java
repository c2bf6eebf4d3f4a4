package AlvaTia;

/**
 * One seed of a connection string: the settings used to reach that server.
 */
final class ServerEntry {
	public ConnectionConfig config;
}
