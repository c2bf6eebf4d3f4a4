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
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MongoDBConnectTest {
    /** "database.command" of every command the server has received. */
    static final List<String> commands = new CopyOnWriteArrayList<>();
    @RegisterExtension
    static final MongoFixture server = new MongoFixture(new MemoryBackend() {
        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            commands.add(database + "." + command);
            return super.handleCommand(channel, database, command, query);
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
    }

    @Test
    void connectionStringReachesTheServer() throws Exception {
        commands.clear();
        try (Connection conn = DriverManager.getConnection(server.url("wiredb"))) {
            conn.unwrap(MongoDBConnection.class).testConnection();
            assertEquals("wiredb", conn.getSchema());
        }
        assertTrue(commands.contains("admin.hello"), commands.toString());
    }
}
