package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.bson.Document;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * SELECT with aggregates through JDBC: COUNT through the count command, GROUP BY with
 * COUNT/SUM/AVG/MIN/MAX, HAVING, DISTINCT and ORDER BY RAND() LIMIT n through the aggregate pipeline.
 */
class MongoDBAggregateTest {
    private static final Object[][] PEOPLE = {
            {"Ann", "Oslo", 30}, {"Bob", "Oslo", 40}, {"Cid", "Bergen", 25},
            {"Dan", "Bergen", 35}, {"Eve", "Bergen", 19}, {"Fay", "Tromso", 50}};

    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("test");

    @BeforeAll
    static void addPeople() {
        List<Document> people = new ArrayList<Document>();
        for (Object[] p : PEOPLE) {
            people.add(new Document("name", p[0]).append("city", p[1]).append("age", p[2]));
        }
        server.collection("test", "people", people.toArray(new Document[0]));
    }

    /** The rows of the query, each value as text. */
    private static List<List<String>> rows(Statement st, String sql) throws SQLException {
        List<List<String>> rows = new ArrayList<List<String>>();
        try (ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= n; i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> row(String... values) {
        return Arrays.asList(values);
    }

    @Test
    void aggregatesThroughJdbc() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT city, AVG(age) FROM people GROUP BY city ORDER BY city")) {
            assertTrue(rs.next());
            assertEquals("Bergen", rs.getString(1));
            assertEquals(79.0 / 3, rs.getDouble(2), 1e-9);
            assertTrue(rs.next());
            assertEquals("Oslo", rs.getString(1));
            assertEquals(35.0, rs.getDouble(2), 1e-9);
            assertTrue(rs.next());
            assertEquals("Tromso", rs.getString(1));
            assertEquals(50.0, rs.getDouble(2), 1e-9);
            assertFalse(rs.next());
        }
    }

    @Test
    void pipelineRules() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            // COUNT(*) with and without a filter, under its alias
            assertEquals(List.of(row("6")), rows(st, "SELECT COUNT(*) FROM people"));
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) AS total FROM people WHERE city = 'Oslo' AND age > 35")) {
                assertEquals("total", rs.getMetaData().getColumnLabel(1));
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("total"));
            }
            // ... and in a pipeline: one group of all documents
            assertEquals(List.of(row("6", "50")), rows(st, "SELECT COUNT(*), MAX(age) FROM people"));
            assertEquals(List.of(row("2", "70")), rows(st, "SELECT COUNT(*), SUM(age) FROM people WHERE city = 'Oslo'"));

            // grouping: one row per group, aggregates over each group, sorted on the group's field
            assertEquals(List.of(row("Bergen", "3", "79", "19", "35"), row("Oslo", "2", "70", "30", "40"),
                            row("Tromso", "1", "50", "50", "50")),
                    rows(st, "SELECT city, COUNT(*), SUM(age), MIN(age), MAX(age) FROM people GROUP BY city ORDER BY city"));
            assertEquals(List.of(row("Tromso", "1"), row("Oslo", "2")),
                    rows(st, "SELECT city, COUNT(*) FROM people GROUP BY city ORDER BY city DESC LIMIT 2"));
            // COUNT(column) counts the group's values
            assertEquals(List.of(row("Bergen", "3"), row("Oslo", "2"), row("Tromso", "1")),
                    rows(st, "SELECT city, COUNT(name) FROM people GROUP BY city ORDER BY city"));

            // HAVING: matched after the group, on the aggregate or on its alias; WHERE before it
            assertEquals(List.of(row("Bergen", "3"), row("Oslo", "2")),
                    rows(st, "SELECT city, COUNT(*) AS n FROM people GROUP BY city HAVING COUNT(*) > 1 ORDER BY city"));
            assertEquals(List.of(row("Bergen", "2"), row("Oslo", "2")),
                    rows(st, "SELECT city, COUNT(*) AS n FROM people WHERE age > 20 GROUP BY city HAVING n > 1 ORDER BY city"));

            // DISTINCT: a group on the selected columns
            assertEquals(List.of(row("Bergen"), row("Oslo"), row("Tromso")), rows(st, "SELECT DISTINCT city FROM people ORDER BY city"));
            assertEquals(List.of(row("Bergen")), rows(st, "SELECT DISTINCT city FROM people WHERE age < 26"));

            // ORDER BY RAND() LIMIT n: a sample of n distinct documents
            List<List<String>> sample = rows(st, "SELECT name, age FROM people ORDER BY RAND() LIMIT 3");
            assertEquals(3, sample.size());
            assertEquals(3, new HashSet<List<String>>(sample).size());
            assertEquals(1, rows(st, "SELECT name FROM people ORDER BY RAND() LIMIT 1 OFFSET 2").size());
            // ... without a limit: every document, none grouped away
            assertEquals(6, new HashSet<List<String>>(rows(st, "SELECT name FROM people ORDER BY RAND()")).size());
        }
    }
}
