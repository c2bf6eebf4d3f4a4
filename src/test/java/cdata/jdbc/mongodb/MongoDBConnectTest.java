package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MongoDBConnectTest {
    /** "database.command" of every command the server has received. */
    static final List<String> commands = new CopyOnWriteArrayList<>();
    /** The maxWireVersion the server reports; null: its own. */
    static volatile Integer wire;
    @RegisterExtension
    static final MongoFixture server = new MongoFixture(new MemoryBackend() {
        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            // OP_MSG carries the database as $db in the body; OP_QUERY on db.$cmd does not
            commands.add(database + "." + command + (query.containsKey("$db") ? " OP_MSG" : ""));
            Document reply = super.handleCommand(channel, database, command, query);
            if (wire != null && reply.containsKey("maxWireVersion")) {
                reply.put("maxWireVersion", wire);
            }
            return reply;
        }
    });

    @Test
    void connectsThroughDriverManager() throws Exception {
        Connection conn = DriverManager.getConnection(server.url("test"));
        assertFalse(conn.isClosed());
        assertTrue(conn.isValid(5));
        conn.unwrap(MongoDBConnection.class).testConnection();
        DatabaseMetaData meta = conn.getMetaData();
        assertEquals("MongoDB", meta.getDatabaseProductName());
        assertEquals("26.0.9770.0", meta.getDriverVersion());
        assertTrue(DriverManager.getDriver("jdbc:mongodb:").acceptsURL("jdbc:mongodb:Server=x"));
        assertFalse(DriverManager.getDriver("jdbc:mongodb:").acceptsURL("jdbc:mysql://x"));
        conn.close();
        assertTrue(conn.isClosed());
        assertFalse(conn.isValid(5));
    }

    @Test
    void wrongPortFailsWithReason() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("Timeout", "5");
        SQLException ex = assertThrows(SQLException.class,
                () -> new MongoDBDriver().connect("jdbc:mongodb:Server=127.0.0.1;Port=" + closedPort, props));
        assertTrue(ex.getMessage().contains("127.0.0.1:" + closedPort), ex.getMessage());
        assertTrue(ex.getMessage().toLowerCase().contains("refused"), ex.getMessage());
    }

    @Test
    void silentServerFailsWithTimeout() throws Exception {
        // the backlog completes the TCP handshake; nothing ever answers
        try (ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            long start = System.nanoTime();
            SQLException ex = assertThrows(SQLException.class, () -> new MongoDBDriver().connect(
                    "jdbc:mongodb:Server=127.0.0.1;Port=" + silent.getLocalPort() + ";Timeout=1;ConnectOnOpen=true", new Properties()));
            assertTrue(ex.getMessage().toLowerCase().contains("timeout"), ex.getMessage());
            assertTrue(System.nanoTime() - start < 10_000_000_000L);
        }
    }

    @Test
    void connectionStringReachesTheServer() throws Exception {
        commands.clear();
        try (Connection conn = DriverManager.getConnection(server.url("wiredb"))) {
            conn.unwrap(MongoDBConnection.class).testConnection();
            assertEquals("wiredb", conn.getSchema());
        }
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("admin.hello")), commands.toString());
    }

    @Test
    void serversWireVersionChoosesOpMsgOrOpQuery() throws Exception {
        server.collection("test", "wired", new Document("n", 1));
        for (Integer version : new Integer[] {null, 3}) {
            wire = version;
            commands.clear();
            try (Connection conn = DriverManager.getConnection(server.url("test")); Statement st = conn.createStatement();
                    ResultSet rs = st.executeQuery("SELECT n FROM wired")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("n"));
            } finally {
                wire = null;
            }
            if (version == null) {
                assertTrue(commands.contains("test.find OP_MSG"), commands.toString());
            } else {
                assertTrue(commands.contains("test.find") && commands.stream().noneMatch(c -> c.endsWith(" OP_MSG")), commands.toString());
            }
        }
    }

    @Test
    void replicaSetSeedsPickThePrimary() throws Exception {
        List<String> hosts = new CopyOnWriteArrayList<>();
        MongoFixture secondary = new MongoFixture(member(false, hosts)), primary = new MongoFixture(member(true, hosts));
        try {
            for (MongoFixture m : new MongoFixture[] {secondary, primary}) {
                hosts.add("127.0.0.1:" + m.server.getLocalAddress().getPort());
            }
            primary.collection("test", "rs", new Document("n", 7)); // only the primary holds it
            try (Connection conn = DriverManager.getConnection(secondary.url("test") + ";ReplicaSet=" + String.join(",", hosts));
                    Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT n FROM rs")) {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt("n"));
            }
        } finally {
            secondary.server.shutdownNow();
            primary.server.shutdownNow();
        }
    }

    /** A replica-set member: mongo-java-server has no hello, so it answers hello as isMaster plus the member's fields. */
    static MemoryBackend member(boolean primary, List<String> hosts) {
        return new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                if (!command.equals("hello")) {
                    return super.handleCommand(channel, database, command, query);
                }
                Document reply = super.handleCommand(channel, database, "isMaster", query);
                reply.put("isWritablePrimary", primary);
                reply.put("secondary", !primary);
                reply.put("setName", "rs0");
                reply.put("hosts", hosts);
                reply.put("primary", hosts.get(1));
                reply.put("me", hosts.get(primary ? 1 : 0));
                return reply;
            }
        };
    }
}
