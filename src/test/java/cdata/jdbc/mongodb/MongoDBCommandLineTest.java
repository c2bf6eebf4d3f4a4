package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three command-line apps (console, interactive, -stdin), run in a new JVM as the jar would. */
class MongoDBCommandLineTest {
    static MongoServer server;
    static String conn;

    @BeforeAll
    static void startServer() {
        MemoryBackend backend = new MemoryBackend();
        MongoCollection<?> people = backend.resolveDatabase("test").createCollectionOrThrowIfExists("people");
        people.addDocument(new Document("_id", 1).append("name", "Ann").append("age", 30));
        people.addDocument(new Document("_id", 2).append("name", "Bob").append("age", 41));
        server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        conn = "Server=127.0.0.1;Port=" + server.getLocalAddress().getPort() + ";Database=test";
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    /** Runs the program's start in a new JVM with the given standard input; answers its exit code and output. */
    static String[] run(String input, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = MongoDBDriverMain.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream stdin = p.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{String.valueOf(p.waitFor()), out};
    }

    @Test
    void consoleRunsOneQueryOrFailsWithMinusOne() throws Exception {
        String[] r = run("", "-connection", conn, "-query", "SELECT name, age FROM people WHERE age > 35");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("##### Item 1#####"), r[1]);
        assertTrue(r[1].contains("name                 : Bob"), r[1]);
        assertTrue(r[1].contains("age                  : 41"), r[1]);
        assertFalse(r[1].contains("Ann"), r[1]);

        r = run("", "-query", "SELECT * FROM people");
        assertEquals("255", r[0]);
        assertTrue(r[1].contains("Error: Missing value for option: -connection."), r[1]);

        r = run("", "-connection", conn, "-query", "SELEC * FROM people");
        assertEquals("255", r[0]);
        assertTrue(r[1].contains("Error: Malformed SQL statement: Syntax error near [SELEC]"), r[1]);
    }

    @Test
    void interactiveAsksForConnectionAndEndsOnQuit() throws Exception {
        String[] r = run(conn + "\nSELECT name FROM people WHERE age < 35\nSELEC x\nquit\nSELECT age FROM people\n");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].startsWith("Connection string: SQL> "), r[1]);
        assertTrue(r[1].contains("name                 : Ann"), r[1]);
        assertTrue(r[1].contains("SQL> Error: Malformed SQL statement"), r[1]);
        assertEquals(3, r[1].split("SQL> ", -1).length - 1, r[1]);
        assertFalse(r[1].contains("age "), r[1]);

        r = run(conn + "\nSELECT name FROM people\n");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("name                 : Bob"), r[1]);
    }

    @Test
    void stdinAnswersEachLineUntilInputEnds() throws Exception {
        String[] r = run("SELECT name FROM people WHERE _id = 2\nSELEC x\n\nSELECT COUNT(*) AS n FROM people\n", "-stdin", "-connection", conn);
        assertEquals("0", r[0], r[1]);
        int bob = r[1].indexOf("name                 : Bob");
        int error = r[1].indexOf("Error: Malformed SQL statement");
        int count = r[1].indexOf("n                    : 2");
        assertTrue(bob >= 0 && error > bob && count > error, r[1]);
    }
}
