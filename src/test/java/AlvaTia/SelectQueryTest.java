package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.wire.bson.BsonDecoder;
import io.netty.buffer.Unpooled;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SELECT through JDBC against the in-process server (documents written by the server's own API),
 * then the translation of WHERE, ORDER BY, LIMIT and OFFSET into the find command, child tables
 * of arrays, and the errors of bad SQL.
 */
class SelectQueryTest {
    private static final long BORN = 86400000L * 400;
    private static MongoServer server;
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        MemoryBackend backend = new MemoryBackend();
        server = new MongoServer(backend);
        int port = server.bind().getPort();
        url = "jdbc:mongodb:Server=127.0.0.1;Port=" + port + ";Database=test";
        MongoDatabase db = backend.resolveDatabase("test");
        List<Document> people = new ArrayList<Document>();
        people.add(person("Ann", 31, "Oslo").append("score", 1.5).append("active", true).append("tags", Arrays.asList("a", "b"))
                .append("born", java.time.Instant.ofEpochMilli(BORN)));
        people.add(person("Bob", 45, "Oslo").append("score", 2.5).append("active", false));
        people.add(person("Cid", 38, "Oslo").append("active", true).append("tags", Arrays.asList("c")));
        people.add(person("Dan", 25, "Bergen").append("active", true));
        people.add(person("Eve", 52, "Oslo"));
        db.createCollectionOrThrowIfExists("people").insertDocuments(people, true);
        db.createCollectionOrThrowIfExists("homes").insertDocuments(Arrays.asList(
                new Document("name", "Ann").append("addr", new Document("zip", "0150").append("geo", new Document("lat", 59.9))),
                new Document("name", "Cid").append("addr", new Document("zip", "5003").append("geo", new Document("lat", 60.4)))), true);
    }

    private static Document person(String name, int age, String city) {
        return new Document("name", name).append("age", age).append("city", city);
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    void selectThroughJdbc() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT * FROM people")) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> names = new ArrayList<String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnName(i));
                }
                assertTrue(names.containsAll(Arrays.asList("_id", "name", "age", "city", "score", "active")), names.toString());
                assertEquals(Types.INTEGER, md.getColumnType(names.indexOf("age") + 1));
                assertEquals(Types.DOUBLE, md.getColumnType(names.indexOf("score") + 1));
                int rows = 0;
                while (rs.next()) {
                    rows++;
                    assertEquals(24, rs.getString("_id").length());
                    if ("Ann".equals(rs.getString("name"))) {
                        assertEquals(31, rs.getInt("age"));
                        assertEquals(1.5, rs.getDouble("score"));
                        assertTrue(rs.getBoolean("active"));
                        assertEquals("Oslo", rs.getObject("city"));
                        assertEquals(BORN, rs.getTimestamp("born").getTime());
                    }
                }
                assertEquals(5, rows);
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name, age FROM people WHERE age > 30 AND city = 'Oslo' ORDER BY age DESC LIMIT 2 OFFSET 1")) {
                assertEquals(2, rs.getMetaData().getColumnCount());
                assertEquals(Arrays.asList("Bob", "Cid"), column(rs, "name"));
            }
            // a sort on two fields, each with its own direction, then OFFSET and LIMIT
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people ORDER BY city DESC, name LIMIT 3 OFFSET 1")) {
                assertEquals(Arrays.asList("Bob", "Cid", "Eve"), column(rs, "name"));
            }
        }
    }

    @Test
    void filters() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people WHERE city IN ('Bergen', 'Trondheim') OR name LIKE 'A%' ORDER BY name")) {
                assertEquals(Arrays.asList("Ann", "Dan"), column(rs, "name"));
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people WHERE born > '1970-06-01 00:00:00' AND _id IS NOT NULL")) {
                assertEquals(Arrays.asList("Ann"), column(rs, "name"));
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people WHERE score IS NULL ORDER BY name")) {
                assertEquals(Arrays.asList("Cid", "Dan", "Eve"), column(rs, "name"));
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people WHERE NOT (age >= 40) AND name NOT LIKE 'a%' ORDER BY name")) {
                assertEquals(Arrays.asList("Cid", "Dan"), column(rs, "name"));
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name FROM people WHERE 40 < age AND 'Oslo' = city ORDER BY name")) {
                assertEquals(Arrays.asList("Bob", "Eve"), column(rs, "name"));
            }
        }
        try (Connection conn = DriverManager.getConnection(url);
             java.sql.PreparedStatement ps = conn.prepareStatement("SELECT name FROM people WHERE age > ? AND city = ? ORDER BY name")) {
            ps.setInt(1, 40);
            ps.setString(2, "Oslo");
            try (ResultSet rs = ps.executeQuery()) {
                assertEquals(Arrays.asList("Bob", "Eve"), column(rs, "name"));
            }
        }
        // The filter as it is sent: comparisons, AND/OR, IN as an OR of equalities, LIKE as an anchored regex.
        Document find = findCommand("SELECT name FROM people WHERE age >= 30 AND (city = 'Oslo' OR name LIKE 'B_b%') AND nick IS NULL");
        assertEquals("people", find.get("find"));
        assertEquals("{\"$and\" : [ { \"$and\" : [ { \"age\" : { \"$gte\" : 30 } }, { \"$or\" : [ { \"city\" : \"Oslo\" }, "
                + "{ \"name\" : \"{\\\"$regex\\\" : \\\"(?i)^B.b.*$\\\", \\\"$options\\\" : \\\"\\\"}\" } ] } ] }, { \"nick\" : null } ]}",
                String.valueOf(find.get("filter")));
        assertEquals(new Document("name", 1), find.get("projection"));
        Document in = findCommand("SELECT name FROM people WHERE city IN ('Oslo', 'Bergen')");
        assertEquals("{\"$or\" : [ { \"city\" : \"Oslo\" }, { \"city\" : \"Bergen\" } ]}", String.valueOf(in.get("filter")));
    }

    @Test
    void flattening() throws Exception {
        // FlattenObjects=true: nested objects come as a.b columns besides the object itself, and a
        // projection of a field and a field inside it is merged into the shorter path.
        try (Connection conn = DriverManager.getConnection(url + ";FlattenObjects=true"); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT * FROM homes WHERE name = 'Ann'")) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> names = new ArrayList<String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnName(i));
                }
                assertTrue(names.containsAll(Arrays.asList("addr.zip", "addr.geo.lat")), names.toString());
                assertTrue(rs.next());
                assertEquals("0150", rs.getString("addr.zip"));
                assertEquals(59.9, rs.getDouble("addr.geo.lat"));
                assertFalse(rs.next());
            }
            try (ResultSet rs = stmt.executeQuery("SELECT name, [addr.zip] FROM homes WHERE [addr.geo.lat] > 60")) {
                assertEquals(Arrays.asList("Cid"), column(rs, "name"));
            }
        }
        assertEquals(new Document("addr", 1), findCommand("SELECT addr, [addr.zip], [addr.geo.lat] FROM homes", ";FlattenObjects=true").get("projection"));
        // FlattenObjects=false: a nested object is one column holding its JSON text.
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT name, addr FROM homes WHERE name = 'Cid'")) {
            assertTrue(rs.next());
            assertTrue(rs.getString("addr").contains("\"zip\": \"5003\""), rs.getString("addr"));
        }
    }

    @Test
    void childTableOfAnArray() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT tags, _index FROM [people.tags]")) {
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                rows.add(rs.getString("tags") + rs.getInt("_index"));
            }
            rows.sort(null);
            assertEquals(Arrays.asList("a1", "b2", "c1"), rows);
        }
    }

    @Test
    void insertSelect() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("INSERT INTO copies (who) SELECT name FROM people WHERE city = 'Bergen'");
            assertEquals(2, stmt.executeUpdate("INSERT INTO copies (who, years) SELECT name, age FROM people WHERE age > 44"));
            try (ResultSet rs = stmt.executeQuery("SELECT who FROM copies ORDER BY who")) {
                assertEquals(Arrays.asList("Bob", "Dan", "Eve"), column(rs, "who"));
            }
        }
    }

    /** The find command the translation writes for a SELECT. */
    private static Document findCommand(String sql) throws Exception {
        return findCommand(sql, "");
    }

    private static Document findCommand(String sql, String properties) throws Exception {
        Connection2 settings = new Connection2("Server=127.0.0.1;Database=test" + properties, null);
        ConnectionConfig config = ConnectionConfig.fromProperties(settings);
        FindCommandBuilder builder = new FindCommandBuilder(settings, config);
        builder.initFrom(ParsedStatement.parse(sql).getSelect());
        return BsonDecoder.decodeBson(Unpooled.wrappedBuffer(builder.getBody()));
    }
}
