package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

import AlvaTia.DriverSession;
import AlvaTia.UserFunction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MongoDBConnection's own calls and the connection's log, through the driver's public classes.
 */
class MongoDBConnectionExtrasTest {
    static MongoServer server;
    static String url;
    /** The client sockets the server has open. */
    static final Set<Channel> clients = ConcurrentHashMap.newKeySet();

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() {
        MemoryBackend backend = new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                clients.add(channel);
                return super.handleCommand(channel, database, command, query);
            }

            @Override
            public void handleClose(Channel channel) {
                clients.remove(channel);
                super.handleClose(channel);
            }
        };
        server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        url = "jdbc:mongodb:Server=127.0.0.1;Port=" + server.getLocalAddress().getPort() + ";Database=test";
        backend.resolveDatabase("test").createCollectionOrThrowIfExists("people").insertDocuments(
                Arrays.asList(new Document("name", "Ann").append("age", 30), new Document("name", "Bob").append("age", 40)), true);
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    private static int count(Connection conn, String sql) throws Exception {
        int n = 0;
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                n++;
            }
        }
        return n;
    }

    @Test
    void logfileGetsTheConnectAndQueriesWithThePasswordMasked() throws Exception {
        File log = dir.resolve("conn.log").toFile();
        try (Connection conn = DriverManager.getConnection(url + ";Logfile=" + log + ";Verbosity=3;Password=s3cret")) {
            assertEquals(2, count(conn, "SELECT name FROM people"));
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("[Connection] Connecting with: "), text);
        assertTrue(text.contains("password=*****"), text);
        assertFalse(text.contains("s3cret"), text);
        assertTrue(text.contains("The connection is opened."), text);
        assertTrue(text.contains("[SQL] Executing query: [SELECT name FROM people]"), text);
    }

    @Test
    void verbosityAndLogModulesChooseTheLines() throws Exception {
        File quiet = dir.resolve("quiet.log").toFile();
        try (Connection conn = DriverManager.getConnection(url + ";Logfile=" + quiet)) { // Verbosity 1
            count(conn, "SELECT name FROM people");
        }
        String text = new String(Files.readAllBytes(quiet.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Connecting with: "), text);
        assertFalse(text.contains("Executing query"), text);
        File sql = dir.resolve("sql.log").toFile();
        try (Connection conn = DriverManager.getConnection(url + ";Logfile=" + sql + ";Verbosity=3;LogModules=SQL")) {
            count(conn, "SELECT name FROM people");
        }
        text = new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Executing query"), text);
        assertFalse(text.contains("[Connection]"), text);
    }

    @Test
    void maxLogFileSizeStartsNewFilesAndMaxLogFileCountKeepsTheNewest() throws Exception {
        File log = dir.resolve("roll.log").toFile();
        try (Connection conn = DriverManager.getConnection(url + ";Logfile=" + log
                + ";Verbosity=3;MaxLogFileSize=300;MaxLogFileCount=2")) {
            for (int i = 0; i < 5; i++) {
                count(conn, "SELECT name FROM people");
            }
        }
        File[] files = dir.toFile().listFiles((d, name) -> name.startsWith("roll") && name.endsWith(".log"));
        assertEquals(2, files.length, Arrays.toString(files));
        for (File f : files) {
            assertTrue(f.length() <= 600, f + " " + f.length());
        }
    }

    private static List<String> tables(Connection conn) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        }
        return names;
    }

    /** A schema definition of a class of its own, used through its methods' names. */
    public static class Definitions {
        public List<String> listSchemas() {
            return Arrays.asList("gamma");
        }

        public String getSchema(String name) {
            return null;
        }
    }

    @Test
    void setSchemaDefinitionChoosesTheTables() throws Exception {
        try (Connection conn = DriverManager.getConnection(url)) {
            MongoDBConnection mongo = conn.unwrap(MongoDBConnection.class);
            assertTrue(tables(conn).contains("people"), tables(conn).toString());
            mongo.setSchemaDefinition(new ISchemaDefinition() {
                public List<String> listSchemas() {
                    return Arrays.asList("alpha", "beta");
                }

                public String getSchema(String name) {
                    return null;
                }
            });
            assertEquals(Arrays.asList("alpha", "beta"), tables(conn));
            mongo.setSchemaDefinition((Object) new Definitions());
            assertEquals(Arrays.asList("gamma"), tables(conn));
            mongo.setSchemaDefinition((ISchemaDefinition) null); // back to the server's collections
            assertTrue(tables(conn).contains("people"), tables(conn).toString());
        }
    }

    @Test
    void setConnectionPropertyReachesTheConnection() throws Exception {
        File log = dir.resolve("later.log").toFile();
        try (Connection conn = DriverManager.getConnection(url)) {
            MongoDBConnection mongo = conn.unwrap(MongoDBConnection.class);
            mongo.setConnectionProperty("Verbosity", "2");
            mongo.setConnectionProperty("Logfile", log.getPath());
            count(conn, "SELECT name FROM people");
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Executing query: [SELECT name FROM people]"), text);
    }

    @Test
    void pooledConnectionsAreReusedUntilThePoolIsCleared() throws Exception {
        String pooled = url + ";UseConnectionPooling=true;PoolMaxSize=5";
        Connection first = DriverManager.getConnection(pooled);
        count(first, "SELECT name FROM people");
        Object physical = ((DriverSession) AlvaTia.ConnectionHelper.getImpl(first)).getConnection();
        first.close();
        assertFalse(clients.isEmpty()); // kept open, idle in the pool
        Connection second = DriverManager.getConnection(pooled);
        assertSame(physical, ((DriverSession) AlvaTia.ConnectionHelper.getImpl(second)).getConnection());
        assertEquals(2, count(second, "SELECT name FROM people"));
        Connection third = DriverManager.getConnection(pooled); // the pool has none idle now
        assertNotSame(physical, ((DriverSession) AlvaTia.ConnectionHelper.getImpl(third)).getConnection());
        second.close();
        third.close();
        MongoDBConnection.clearPool(second);
        MongoDBConnection.clearAllPools();
        for (int i = 0; i < 50 && !clients.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(clients.isEmpty(), clients.toString());
        Connection fresh = DriverManager.getConnection(pooled);
        assertNotSame(physical, ((DriverSession) AlvaTia.ConnectionHelper.getImpl(fresh)).getConnection());
        fresh.close();
        MongoDBConnection.clearAllPools();
    }

    @Test
    void registerFunctionKeepsANamedFunction() throws Exception {
        MongoDBConnection.registerFunction(new UserFunction() {
            public String getName() {
                return "shout";
            }
        });
    }

    @Test
    void nullAndEmptyArgumentsAreRefusedOrMeanNone() throws Exception {
        assertThrows(SQLException.class, () -> MongoDBConnection.registerFunction(null));
        assertThrows(SQLException.class, () -> MongoDBConnection.registerFunction(() -> ""));
        MongoDBConnection.clearPool((DriverSession) null); // no session: nothing to clear
        try (Connection conn = DriverManager.getConnection(url)) {
            MongoDBConnection mongo = conn.unwrap(MongoDBConnection.class);
            mongo.setSchemaDefinition((Object) null);
            assertTrue(tables(conn).contains("people"));
            mongo.setConnectionProperty("Logfile", dir.resolve("none.log").toString());
            mongo.setConnectionProperty("Logfile", null); // removes it: no log
            count(conn, "SELECT name FROM people");
        }
        assertFalse(dir.resolve("none.log").toFile().exists());
    }
}
