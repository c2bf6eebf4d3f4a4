package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.wire.bson.BsonDecoder;
import io.netty.buffer.Unpooled;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SELECT with aggregates: COUNT through the count command, GROUP BY with COUNT/SUM/AVG/MIN/MAX,
 * HAVING, DISTINCT and ORDER BY RAND() LIMIT n through the aggregate pipeline.
 */
class AggregateQueryTest {
    private static final String[][] PEOPLE = {
            {"Ann", "Oslo", "30"}, {"Bob", "Oslo", "40"}, {"Cid", "Bergen", "25"},
            {"Dan", "Bergen", "35"}, {"Eve", "Bergen", "19"}, {"Fay", "Tromso", "50"}};

    private static MongoServer server;
    private static int port;
    private static ConnectionSettings2 settings;
    private static ConnectionConfig config;
    private static MongoConnection2 connection;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        port = server.bind().getPort();
        Map<String, String> props = new HashMap<String, String>();
        props.put("server", "127.0.0.1");
        props.put("port", port + "");
        props.put("database", "test");
        settings = new ConnectionSettings2() {
            @Override
            public String getProperty(String name) {
                return props.get(name.toLowerCase());
            }
        };
        config = ConnectionConfig.fromProperties(settings);
        connection = new MongoConnection2(null, null, config, "test");
        connection.open();
        insertPeople();
    }

    @AfterAll
    static void stop() throws Exception {
        connection.close();
        server.shutdownNow();
    }

    /** Writes the PEOPLE documents with an insert command. */
    private static void insertPeople() throws Exception {
        AbstractCommandBuilder insert = new AbstractCommandBuilder(settings, config, new StringBuilder()) {
            @Override
            protected byte[] getBody() throws Exception {
                BsonWriter w = new BsonWriter(this);
                w.startDocument();
                w.startElement("insert", 2);
                w.writeCString("people");
                w.endElement();
                w.startElement("documents", 4);
                for (int i = 0; i < PEOPLE.length; i++) {
                    w.startElement(i + "", 3);
                    w.startElement("name", 2);
                    w.writeCString(PEOPLE[i][0]);
                    w.endElement();
                    w.startElement("city", 2);
                    w.writeCString(PEOPLE[i][1]);
                    w.endElement();
                    w.startElement("age", 16);
                    w.writeCString(PEOPLE[i][2]);
                    w.endElement();
                    w.endElement();
                }
                w.endElement();
                writeDatabase(w);
                w.closeElement();
                return w.toByteArray();
            }
        };
        insert.initFrom(select("SELECT * FROM people"));
        new CommandRunner(connection).sendMessage("test", insert);
    }

    private static ColumnDefinition select(String sql) {
        ParsedStatement statement = ParsedStatement.parse(sql);
        assertEquals(null, statement.getError(), sql);
        return statement.getSelect();
    }

    /** The rows of the operation's result, each value as text. */
    private static List<List<String>> rows(AbstractOperation operation) throws Exception {
        AlterColumnRequest result = operation.getResult();
        List<List<String>> rows = new ArrayList<List<String>>();
        while (result.next()) {
            List<String> row = new ArrayList<String>();
            for (int i = 0; i < result.getColumnCount(); i++) {
                row.add(String.valueOf(result.getValue(i)));
            }
            rows.add(row);
        }
        result.close();
        return rows;
    }

    private static List<List<String>> aggregate(String sql) throws Exception {
        return rows(new AggregateOperation(settings, connection, select(sql), null));
    }

    /** The aggregate command the builder writes for the statement. */
    private static Document pipelineCommand(String sql) throws Exception {
        AggregatePipelineBuilder builder = new AggregatePipelineBuilder(settings, config, new StringBuilder());
        builder.initFrom(select(sql));
        return BsonDecoder.decodeBson(Unpooled.wrappedBuffer(builder.getBody()));
    }

    private static List<String> stages(Document command) {
        List<String> names = new ArrayList<String>();
        for (Object stage : (List<?>) command.get("pipeline")) {
            names.add(((Document) stage).keySet().iterator().next());
        }
        return names;
    }

    private static List<String> row(String... values) {
        List<String> row = new ArrayList<String>();
        for (String v : values) {
            row.add(v);
        }
        return row;
    }

    @Test
    void aggregatesThroughJdbc() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb:Server=127.0.0.1;Port=" + port + ";Database=test");
             Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM people")) {
                assertTrue(rs.next());
                assertEquals(6, rs.getInt(1));
                assertFalse(rs.next());
            }
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM people WHERE city = 'Oslo'")) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
            }
            try (ResultSet rs = st.executeQuery(
                    "SELECT city, COUNT(*), SUM(age), AVG(age), MIN(age), MAX(age) FROM people GROUP BY city ORDER BY city")) {
                assertTrue(rs.next());
                assertEquals("Bergen", rs.getString(1));
                assertEquals(3, rs.getInt(2));
                assertEquals(79, rs.getInt(3));
                assertEquals(79.0 / 3, rs.getDouble(4), 1e-9);
                assertEquals(19, rs.getInt(5));
                assertEquals(35, rs.getInt(6));
                assertTrue(rs.next());
                assertEquals("Oslo", rs.getString(1));
                assertEquals(2, rs.getInt(2));
                assertEquals(70, rs.getInt(3));
                assertEquals(35.0, rs.getDouble(4), 1e-9);
                assertTrue(rs.next());
                assertEquals("Tromso", rs.getString(1));
                assertEquals(1, rs.getInt(2));
                assertFalse(rs.next());
            }
            try (ResultSet rs = st.executeQuery("SELECT city, COUNT(*) AS n FROM people GROUP BY city HAVING COUNT(*) > 1 ORDER BY city")) {
                assertTrue(rs.next());
                assertEquals("Bergen", rs.getString("city"));
                assertEquals(3, rs.getInt("n"));
                assertTrue(rs.next());
                assertEquals("Oslo", rs.getString("city"));
                assertFalse(rs.next());
            }
            HashSet<String> cities = new HashSet<String>();
            try (ResultSet rs = st.executeQuery("SELECT DISTINCT city FROM people")) {
                while (rs.next()) {
                    assertTrue(cities.add(rs.getString(1)));
                }
            }
            assertEquals(new HashSet<String>(java.util.Arrays.asList("Oslo", "Bergen", "Tromso")), cities);
            int sampled = 0;
            try (ResultSet rs = st.executeQuery("SELECT name FROM people ORDER BY RAND() LIMIT 2")) {
                while (rs.next()) {
                    assertTrue(rs.getString(1).length() == 3);
                    sampled++;
                }
            }
            assertEquals(2, sampled);
        }
    }

    @Test
    void pipelineRules() throws Exception {
        // COUNT(*) with the count command, with and without a filter
        assertEquals(List.of(row("6")), rows(new ColumnListing(settings, connection, select("SELECT COUNT(*) FROM people"), null)));
        assertEquals(List.of(row("2")), rows(new ColumnListing(settings, connection, select("SELECT COUNT(*) AS total FROM people WHERE city = 'Oslo'"), null)));
        // ... and through the pipeline: one group of all documents
        assertEquals(List.of(row("6")), aggregate("SELECT COUNT(*) FROM people"));
        assertEquals(List.of(row("2")), aggregate("SELECT COUNT(*) FROM people WHERE city = 'Oslo'"));
        assertEquals(List.of("$match", "$group", "$project"), stages(pipelineCommand("SELECT COUNT(*) FROM people WHERE city = 'Oslo'")));

        // grouping: one row per city, aggregates over each group, sorted on the group's field
        assertEquals(List.of(row("Bergen", "3", "79", String.valueOf(79.0 / 3), "19", "35"),
                        row("Oslo", "2", "70", "35.0", "30", "40"),
                        row("Tromso", "1", "50", "50.0", "50", "50")),
                aggregate("SELECT city, COUNT(*), SUM(age), AVG(age), MIN(age), MAX(age) FROM people GROUP BY city ORDER BY city"));
        Document grouped = pipelineCommand("SELECT city, COUNT(*) FROM people GROUP BY city ORDER BY city DESC LIMIT 2");
        assertEquals("people", grouped.get("aggregate"));
        assertEquals(List.of("$group", "$sort", "$project", "$limit"), stages(grouped));
        assertEquals(row("Tromso", "1"), aggregate("SELECT city, COUNT(*) FROM people GROUP BY city ORDER BY city DESC LIMIT 2").get(0));
        // COUNT(column) counts the group's values
        assertEquals(List.of(row("Bergen", "3"), row("Oslo", "2"), row("Tromso", "1")),
                aggregate("SELECT city, COUNT(name) FROM people GROUP BY city ORDER BY city"));

        // HAVING: matched after the group, on the aggregate or on its alias; WHERE before it
        assertEquals(List.of(row("Bergen", "3"), row("Oslo", "2")),
                aggregate("SELECT city, COUNT(*) AS n FROM people GROUP BY city HAVING COUNT(*) > 1 ORDER BY city"));
        assertEquals(List.of(row("Bergen", "2"), row("Oslo", "2")),
                aggregate("SELECT city, COUNT(*) AS n FROM people WHERE age > 20 GROUP BY city HAVING n > 1 ORDER BY city"));
        assertEquals(List.of("$match", "$group", "$match", "$sort", "$project"),
                stages(pipelineCommand("SELECT city, COUNT(*) AS n FROM people WHERE age > 20 GROUP BY city HAVING n > 1 ORDER BY city")));

        // DISTINCT: a group on the selected columns
        assertEquals(List.of(row("Bergen"), row("Oslo"), row("Tromso")), aggregate("SELECT DISTINCT city FROM people ORDER BY city"));

        // ORDER BY RAND() LIMIT n: a $sample of n documents
        Document sample = pipelineCommand("SELECT name FROM people ORDER BY RAND() LIMIT 2");
        assertEquals(List.of("$sample", "$project"), stages(sample));
        assertEquals(2, ((Number) ((Document) ((Document) ((List<?>) sample.get("pipeline")).get(0)).get("$sample")).get("size")).intValue());
        assertEquals(2, aggregate("SELECT name FROM people ORDER BY RAND() LIMIT 2").size());
    }
}
