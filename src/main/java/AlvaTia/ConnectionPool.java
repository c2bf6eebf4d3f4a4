/*
 * Keeps one parsed ConnectionString per URL and caches at most one live MongoConnection2 for each,
 * pointed at a server chosen by read preference. addConnection registers an entry. getConnection
 * returns the cached connection or falls through to connect. connect first probes the servers
 * through selectServer, then reuses the cached connection if the chosen host and port match;
 * otherwise it opens a new one and reads maxWireVersion from isMaster to set the protocol version.
 * lastError carries probe failures from selectServer into connect, so the pool's calls must run in
 * that order. removeConnection drops an entry and closes its connection.
 */
package AlvaTia;

import java.util.ArrayList;

final class ConnectionPool {

  /**
   * Registered entries, searched linearly by url. Each entry also holds its cached connection and
   * its configured server list.
   */
  private final ArrayList<ConnectionString> connections = new ArrayList<ConnectionString>();
  /**
   * Last exception seen while probing servers in selectServer. It is cleared at the start of every
   * selection and then read by connect.
   */
  private Exception lastError = null;

  public void addConnection(String connectionString, ConnectionSettings2 settings) {
    // A URL that is already registered is ignored, so the first settings given for it stay in
    // force.
    ConnectionString str = this.findConnection(connectionString);
    if (str != null) {
      return;
    }
    connections.add(ConnectionString.parse(connectionString, settings));
  }

  public MongoConnection2 getConnection(String connectionString) throws Exception {
    ConnectionString str = this.findConnection(connectionString);
    // An open cached connection is returned as is. A closed one is not reopened here but reported
    // as an error, unlike connect, which reopens it.
    if (str.connection != null) {
      if (!str.connection.isOpen()) {
        throw new Exception("The connection is not open.");
      }
      return str.connection;
    }
    // With no cached connection, the read preference text from the stored settings is mapped to
    // the enum, and the stored tag sets are passed along unchanged.
    return this.connect(connectionString, 
      ConnectionPool.parseReadPreference(str.settings.readPreference), str.settings.readPreferenceTags);
  }

  public MongoConnection2 connect(String connectionString, ReadPreference readPreference, TagSet[] tagSets) throws Exception {
    ConnectionString ns = this.findConnection(connectionString);
    // Server selection runs even when a connection is already cached, so the cache is reused only
    // if the chosen server is the one it already points at.
    ServerAddress addr = this.selectServer(ns, readPreference, tagSets);
    if (ns.connection != null) {
      boolean changed = false;
      // Host and port are compared separately. If either differs, the cached connection is closed
      // and discarded before a new one is opened.
      if (!StringUtils.equalsNullSafe(ns.connection.getSettings().server, addr.host) || 
        ns.connection.getSettings().port != addr.port) {
        changed = true;
      }
      if (!changed) {
        if (!ns.connection.isOpen()) {
          ns.connection.open();
        }
        return ns.connection;
      }
      ns.connection.close();
      ns.connection = null;
    }

    // For mongodb+srv settings, any probe that failed during the selection just made aborts the
    // connect with that probe's exception, even if another server answered.
    if (StringUtils.startsWith(ns.settings.server, "mongodb+srv://", true) && this.lastError != null) {
      throw this.lastError;
    }

    // config is the same object as ns.settings, so the chosen host and port overwrite the stored
    // settings and become the fallback address in later selectServer calls.
    ConnectionConfig config = ns.settings;
    config.server = addr.host;
    config.port = addr.port;
    MongoConnection2 connection = new MongoConnection2(ns.getContext(), ns.logger, config, connectionString);
    connection.open();
    DocumentBuilder wire;
    try {
      // the server's wire version decides between OP_QUERY and OP_MSG for every later command
      QueryResult master = new CommandRunner(connection).runCommand("isMaster", MongoProtocol.ADMIN_DB);
      // maxWireVersion is read from the first document of the reply. If the command throws, the
      // new connection is closed and the error rethrown, leaving ns.connection untouched.
      wire = BsonUtil.findNode(master.getDocuments().get(0), PathNode.fromPaths(new String[] {"maxWireVersion"}, new String[] {"maxWireVersion"}));
    }
    catch (Exception exception) {
      connection.close();
      throw exception;
    }
    // A missing or non-numeric maxWireVersion leaves protocolVersion as it was.
    if (wire != null && wire.value instanceof Number) {
      config.protocolVersion = ConnectionPool.versionOfWire(((Number) wire.value).intValue());
    }
    String name = addr.setName;
    // Only addresses built by selectPrimary or selectSecondary carry a set name here; the others
    // come from the two-argument constructor.
    if (StringUtils.isEmpty(name)) {
      name = "unknown";
    }
    connection.logMessage(ErrorMessages.format("Connected to replica set '{0}' at {1}:{2}.", 
      name, addr.host, addr.port + ""), 2);
    // The connection is cached only after the wire probe succeeds, so later getConnection calls
    // reuse it.
    ns.connection = connection;

    return ns.connection;
  }

  public void removeConnection(String connectionString) {
    ConnectionString str = this.findConnection(connectionString);
    if (null == str) {
      return;
    }
    // The entry leaves the pool before its connection is closed; an unknown URL is a no-op.
    this.connections.remove(str);
    str.servers.clear();
    if (str.connection != null) {
      str.connection.close();
    }
  }

  public ConnectionString findConnection(String connectionString) {
    for (ConnectionString conn : this.connections) {
      // The argument is compared with each entry's url field. The first match is returned; if
      // nothing matches, the method returns null.
      if (StringUtils.equalsNullSafe(conn.url, connectionString)) {
        return conn;
      }
    }
    return null;
  }

  // Asks every configured server for its hello status, then picks one by read preference.
  private ServerAddress selectServer(ConnectionString connection, ReadPreference readPreference, TagSet[] tagSets) throws Exception {
    ServerAddress targetServer = null;
    this.lastError = null;
    // With a single configured server nothing is probed and lastError stays cleared, so that
    // address is used whatever the read preference.
    if (1 == connection.servers.size()) {
      return new ServerAddress(connection.servers.get(0).config.server, connection.servers.get(0).config.port);
    }
    ArrayList<ServerDescription> servers = new ArrayList<ServerDescription>();
    for (int i = 0; i < connection.servers.size(); ++i) {
      ServerEntry entry = connection.servers.get(i);
      // Each probe opens its own short-lived connection from the entry's config and closes it
      // after the reply, whether the probe succeeded or threw an Exception.
      MongoConnection2 conn = new MongoConnection2(connection.getContext(), connection.logger, entry.config, connection.url);
      try {
        conn.open();
        String helloDb;
        // hello goes to the configured database, or else the auth database, or else admin.
        if (StringUtils.isEmpty(conn.getSettings().database)) {
          if (StringUtils.isEmpty(conn.getSettings().authDatabase)) {
            helloDb = MongoProtocol.ADMIN_DB;
          }
          else {
            helloDb = conn.getSettings().authDatabase;
          }
        }
        else {
          helloDb = conn.getSettings().database;
        }
        QueryResult answer = new CommandRunner(conn).runCommand("hello", helloDb);
        conn.logMessage(ErrorMessages.format("Get hello status from {0}:{1}.", conn.getSettings().server, conn.getSettings().port + ""), 2);
        Boolean writablePrimary = (Boolean)BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"isWritablePrimary"}, new String[] {"isWritablePrimary"})).value;
        DocumentBuilder msgNode = BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"msg"}, new String[] {"msg"}));
        // A reply with msg equal to isdbgrid marks a mongos router. It is described by its
        // configured host:port, with no tags and no set name. Because selectSecondary skips
        // untagged servers, it never picks such a router.
        if (msgNode != null && StringUtils.equalsNullSafe((String)msgNode.value, "isdbgrid")) {
          String coordinator = null;
          coordinator = StringUtils.format("{0}:{1}", new String[] {entry.config.server, entry.config.port + ""
          });
          conn.logMessage(ErrorMessages.format("Hello response, me={0}, isWritablePrimary={1}, secondary={2}, primary={3}, hosts={4}, tags={5}.", 
            coordinator, writablePrimary, null, null, null, null), 2);
          if (writablePrimary.booleanValue()) {
            servers.add(new ServerDescription(coordinator, coordinator, ServerType.PRIMARY, null));
          }
          else {
            servers.add(new ServerDescription(coordinator, coordinator, ServerType.SECONDARY, null));
          }
        }
        else {
          // Replica set members report their own address in me. That value, not the configured
          // host, is what selectPrimary or selectSecondary later split into host and port.
          String address = (String)BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"me"}, new String[] {"me"})).value;
          Boolean secondary = (Boolean)BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"secondary"}, new String[] {"secondary"})).value;
          String primary = (String)BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"primary"}, new String[] {"primary"})).value;
          String hosts = BsonUtil.elementToString(BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"hosts"}, new String[] {"hosts"})), conn.getSettings());
          String tags = null;
          DocumentBuilder tagNode = BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"tags"}, new String[] {"tags"}));
          if (tagNode != null) {
            tags = BsonUtil.elementToString(tagNode, conn.getSettings());
          }
          String setName = null;
          DocumentBuilder setNameNode = BsonUtil.findNode((DocumentBuilder)answer.getDocuments().get(0), PathNode.fromPaths(new String[] {"setName"}, new String[] {"setName"}));
          if (setNameNode != null) {
            setName = (String)setNameNode.value;
          }
          conn.logMessage(ErrorMessages.format("Hello response, me={0}, isWritablePrimary={1}, secondary={2}, primary={3}, hosts={4}, tags={5}.", 
            address, writablePrimary, secondary, primary, hosts, tags), 2);
          // Members that report neither isWritablePrimary nor secondary as true are left out of
          // the candidate list.
          if (writablePrimary.booleanValue()) {
            servers.add(new ServerDescription(address, address, ServerType.PRIMARY, null, setName));
          }
          else if (secondary.booleanValue()) {
            servers.add(new ServerDescription(address, address, ServerType.SECONDARY, TagSet.parseSet(tags), setName));
          }
        }
      }
      catch (Exception exception) {
        // A failed probe is logged and skipped, so selection continues with the servers that did
        // answer.
        this.lastError = exception;
        conn.logMessage(ErrorMessages.format("Failed to get hello response from {0}:{1}, {2}.", conn.getSettings().server, Integer.valueOf(conn.getSettings().port), StringUtils.stackTraceOf(exception)), 0);
      }
      if (conn != null) {
        conn.close();
      }
    }
    // When no candidate fits and the preference raises no exception, the address held in the
    // pool's settings is used instead.
    targetServer = ConnectionPool.selectByPreference(servers, readPreference, tagSets);
    if (null == targetServer) {
      ConnectionConfig config = connection.settings;
      targetServer = new ServerAddress(config.server, config.port);
    }

    return targetServer;
  }

  private static ServerAddress selectByPreference(ArrayList<ServerDescription> serverDescriptions, ReadPreference readPreference, TagSet[] tagSets) throws Exception {
    ServerAddress targetServer = null;
    // Nearest is handled exactly like PrimaryPreferred, with no latency measure. Primary and
    // SecondaryPreferred may return null, which selectServer replaces with the settings address.
    // Secondary, PrimaryPreferred and Nearest throw when nothing fits.
    switch (readPreference) {
      case Primary: {
        targetServer = ConnectionPool.selectPrimary(serverDescriptions);
        break;
      }
      case Secondary: {
        targetServer = ConnectionPool.selectSecondary(serverDescriptions, tagSets);
        if (null != targetServer) break;
        throw new Exception("No secondary members of the replica set could be found.");
      }
      case PrimaryPreferred: 
      case Nearest: {
        targetServer = ConnectionPool.selectPrimary(serverDescriptions);
        if (null != targetServer) break;
        targetServer = ConnectionPool.selectSecondary(serverDescriptions, tagSets);
        if (null != targetServer) break;
        throw new Exception("No secondary members of the replica set could be found.");
      }
      case SecondaryPreferred: {
        targetServer = ConnectionPool.selectSecondary(serverDescriptions, tagSets);
        if (null != targetServer) break;
        targetServer = ConnectionPool.selectPrimary(serverDescriptions);
      }
    }

    return targetServer;
  }

  private static ServerAddress selectPrimary(ArrayList<ServerDescription> serverDescriptions) throws DriverException {
    for (ServerDescription server : serverDescriptions) {
      if (ServerType.PRIMARY != server.type) continue;
      // The first primary in probe order wins. Its address is split on the colon, and 27017, the
      // standard MongoDB port, is passed as the fallback for the port text.
      String[] arr = StringUtils.split(server.address, ":");
      return new ServerAddress(arr[0], StringUtils.parseInt(arr[1], 27017), server.setName);
    }
    return null;
  }

  private static ServerAddress selectSecondary(ArrayList<ServerDescription> serverDescriptions, TagSet[] tagSets) throws DriverException {
    if (tagSets == null) {
      tagSets = TagSet.ANY_SETS;
    }
    // Tag sets are tried in the given order, and the first set matched by any tagged secondary
    // decides. For sets A then B, a secondary matching only B is chosen only if no secondary
    // matches A. A null tag sets argument is replaced by TagSet.ANY_SETS.
    for (TagSet tagSet : tagSets) {
      for (ServerDescription server : serverDescriptions) {
        if (ServerType.SECONDARY != server.type || server.tags == null || 
          !server.tags.matches(tagSet.tags)) continue;
        String[] arr = StringUtils.split(server.address, ":");
        return new ServerAddress(arr[0], StringUtils.parseInt(arr[1], 27017), server.setName);
      }
    }
    return null;
  }
    
  // maxWireVersion 6 is MongoDB 3.6, the first to take OP_MSG; 3, 4 and 5 are 3.0, 3.2 and 3.4
  private static Version versionOfWire(int maxWireVersion) {
    if (maxWireVersion >= 6) {
      return new ParsedVersion("3.6.0");
    }
    // For 4 this gives 2 * 1 = 2, so 3.2.0; for 5 it gives 3.4.0. Any value below 3 is clamped to
    // 0 and gives 3.0.0.
    return new ParsedVersion("3." + Math.max(0, 2 * (maxWireVersion - 3)) + ".0");
  }

  private static ReadPreference parseReadPreference(String preference) {
    // The text must equal one of the five enum spellings; any other string yields Primary.
    if (StringUtils.equalsNullSafe("Primary", preference)) {
      return ReadPreference.Primary;
    }
    if (StringUtils.equalsNullSafe("Secondary", preference)) {
      return ReadPreference.Secondary;
    }
    if (StringUtils.equalsNullSafe("PrimaryPreferred", preference)) {
      return ReadPreference.PrimaryPreferred;
    }
    if (StringUtils.equalsNullSafe("SecondaryPreferred", preference)) {
      return ReadPreference.SecondaryPreferred;
    }
    if (StringUtils.equalsNullSafe("Nearest", preference)) {
      return ReadPreference.Nearest;
    }
    return ReadPreference.Primary;
  }
}
