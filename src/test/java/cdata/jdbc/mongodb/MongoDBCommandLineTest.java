package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static cdata.jdbc.mongodb.MongoFixture.run;

import de.bwaldvogel.mongo.bson.Document;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The three command-line apps (console, interactive, -stdin), run in a new JVM as the jar would. */
class MongoDBCommandLineTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String conn = server.connection("test");

    @BeforeAll
    static void addPeople() {
        server.collection("test", "people", new Document("_id", 1).append("name", "Ann").append("age", 30),
                new Document("_id", 2).append("name", "Bob").append("age", 41));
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
