package AlvaTia;

/**
 * The host and port chosen for a connection, with the replica set name when known.
 */
final class ServerAddress {
  public final String host;
  public final int port;
  public final String setName;

  public ServerAddress(String host, int port) {
    this(host, port, null);
  }

  public ServerAddress(String host, int port, String setName) {
    this.host = host;
    this.port = port;
    this.setName = setName;
  }
}
