package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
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

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() {
        MemoryBackend backend = new MemoryBackend();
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
}
