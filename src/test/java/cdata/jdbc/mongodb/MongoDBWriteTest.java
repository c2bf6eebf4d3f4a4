package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;

import java.nio.ByteBuffer;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** INSERT, UPDATE, DELETE, prepared statements and batches through the driver, read back from the server. */
class MongoDBWriteTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("test");

    /** A collection of the test database with its first documents (the driver writes only to tables it knows). */
    static MongoCollection<?> collection(String name, Document... documents) {
        return server.collection("test", name, documents);
    }

    static Document person(String name, int age) {
        return new Document("name", name).append("age", age);
    }

    /** The collection's documents, by name: name → age. */
    static TreeMap<String, Object> ages(MongoCollection<?> c) {
        TreeMap<String, Object> ages = new TreeMap<String, Object>();
        for (Document d : c.queryAll()) {
            ages.put(String.valueOf(d.get("name")), d.get("age"));
        }
        return ages;
    }

    static Document find(MongoCollection<?> c, String name) {
        for (Document d : c.queryAll()) {
            if (name.equals(d.get("name"))) {
                return d;
            }
        }
        return null;
    }

    static List<String> select(Connection conn, String sql, String column) throws SQLException {
        List<String> values = new ArrayList<String>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(column));
            }
        }
        return values;
    }

    @Test
    void insertAddsOneDocumentWithAGeneratedIdAndDottedColumnsNested() throws Exception {
        MongoCollection<?> people = collection("ins", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO ins (name, age, [address.city]) VALUES ('Ann', 31, 'Oslo')"));
            Document ann = find(people, "Ann");
            assertEquals(31, ann.get("age"));
            assertEquals(new Document("city", "Oslo"), ann.get("address"));
            assertTrue(ann.get("_id") instanceof ObjectId, String.valueOf(ann.get("_id")));
            assertEquals(List.of(((ObjectId) ann.get("_id")).getHexData()), select(conn, "SELECT _id FROM ins WHERE name = 'Ann'", "_id"));
        }
    }

    @Test
    void insertWithGenerateIdWritesTheDriversObjectId() throws Exception {
        MongoCollection<?> people = collection("gen", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url + ";GenerateId=true"); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO gen (name) VALUES ('Bo')"));
            ObjectId id = assertInstanceOf(ObjectId.class, find(people, "Bo").get("_id"));
            // an ObjectId starts with its creation time: big-endian seconds since 1970
            long seconds = ByteBuffer.wrap(id.toByteArray()).getInt() & 0xFFFFFFFFL;
            assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60, id.getHexData());
        }
    }

    @Test
    void insertIntoAnArrayChildTableAddsToTheParentsArray() throws Exception {
        MongoCollection<?> orders = collection("orders", new Document("_id", "o1").append("items", List.of(new Document("sku", "a").append("qty", 1))));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(List.of("a"), select(conn, "SELECT sku FROM [orders.items]", "sku"));
            assertEquals(1, st.executeUpdate("INSERT INTO [orders.items] (_id, sku, qty) VALUES ('o1', 'b', 2)"));
            assertEquals("[{\"sku\" : \"a\", \"qty\" : 1}, {\"sku\" : \"b\", \"qty\" : 2}]", orders.queryAll().iterator().next().get("items").toString());
            assertEquals(List.of("a", "b"), select(conn, "SELECT sku FROM [orders.items]", "sku"));
            SQLException orphan = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO [orders.items] (sku) VALUES ('c')"));
            assertTrue(orphan.getMessage().contains("parent"), orphan.getMessage());
            SQLException missing = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO nowhere (sku) VALUES ('c')"));
            assertTrue(missing.getMessage().contains("does not exist"), missing.getMessage());
        }
    }

    @Test
    void updateAnswersTheDocumentsChanged() throws Exception {
        MongoCollection<?> people = collection("upd", person("Ann", 31), person("Ann", 40), person("Cy", 20));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(2, st.executeUpdate("UPDATE upd SET age = 32 WHERE name = 'Ann'"));
            assertEquals(0, st.executeUpdate("UPDATE upd SET age = 1 WHERE name = 'Nobody'"));
            assertEquals(List.of(32, 32, 20), people.queryAllAsStream().map(d -> d.get("age")).toList());
        }
    }

    @Test
    void deleteAnswersTheDocumentsRemoved() throws Exception {
        MongoCollection<?> people = collection("del", person("Kid", 10), person("Tot", 3), person("Ann", 31));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(2, st.executeUpdate("DELETE FROM del WHERE age < 18"));
            assertEquals("{Ann=31}", ages(people).toString());
            assertEquals(List.of("Ann"), select(conn, "SELECT name FROM del", "name"));
        }
    }

    @Test
    void upsertWritesTheTempTableRowsByTheirId() throws Exception {
        MongoCollection<?> people = collection("ups", new Document("_id", "u1").append("name", "Ann").append("age", 31));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            try (PreparedStatement temp = conn.prepareStatement("INSERT INTO [ups#TEMP] (_id, name, age) VALUES (?, ?, ?)")) {
                temp.setString(1, "u1");
                temp.setString(2, "Ann");
                temp.setInt(3, 40);
                assertEquals(1, temp.executeUpdate());
                temp.setString(1, "u2");
                temp.setString(2, "Bo");
                temp.setInt(3, 20);
                assertEquals(1, temp.executeUpdate());
            }
            assertEquals(2, st.executeUpdate("UPSERT INTO ups (_id, name, age) SELECT _id, name, age FROM [ups#TEMP]"));
            assertEquals("{Ann=40, Bo=20}", ages(people).toString());
            SQLException values = assertThrows(SQLException.class, () -> st.executeUpdate("UPSERT INTO ups (name, age) VALUES ('Ann', 40)"));
            assertTrue(values.getMessage().contains("The select clause cannot be empty."), values.getMessage());
            assertThrows(SQLException.class, () -> st.executeUpdate("REPLACE INTO ups (name) VALUES ('Ann')"));
        }
    }

    @Test
    void replaceSwapsTheWholeDocumentWithTheSameId() throws Exception {
        MongoCollection<?> people = collection("rep", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO rep (name, age) VALUES ('Ann', 31)"));
            String id = select(conn, "SELECT _id FROM rep WHERE name = 'Ann'", "_id").get(0);
            try (PreparedStatement ps = conn.prepareStatement("REPLACE INTO rep (_id, name) VALUES (?, ?)")) {
                ps.setString(1, id);
                ps.setString(2, "Bo");
                assertEquals(1, ps.executeUpdate());
            }
            assertEquals(1, st.executeUpdate("REPLACE INTO rep (_id, name, age) VALUES ('r2', 'Cy', 20)"));
            assertEquals("{Bo=null, Cy=20, Seed=50}", ages(people).toString());
            assertTrue(find(people, "Bo").get("_id") instanceof ObjectId);
            assertEquals(List.of("Bo"), select(conn, "SELECT name FROM rep WHERE _id = '" + id + "'", "name"));
        }
    }

    @Test
    void preparedStatementsBindEachKindOfValue() throws Exception {
        MongoCollection<?> people = collection("prep", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url)) {
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO prep (name, age, score, ok, at, nothing) VALUES (?, ?, ?, ?, ?, ?)")) {
                ParameterMetaData meta = ps.getParameterMetaData();
                assertEquals(6, meta.getParameterCount());
                ps.setString(1, "Ann");
                ps.setInt(2, 31);
                ps.setDouble(3, 2.5);
                ps.setBoolean(4, true);
                ps.setTimestamp(5, Timestamp.valueOf("2024-01-02 03:04:05"));
                ps.setNull(6, Types.VARCHAR);
                assertEquals(Types.DOUBLE, ps.getParameterMetaData().getParameterType(3));
                assertEquals(1, ps.executeUpdate());
            }
            Document ann = find(people, "Ann");
            assertEquals(31, ann.get("age"));
            assertEquals(2.5, ann.get("score"));
            assertEquals(true, ann.get("ok"));
            assertTrue(String.valueOf(ann.get("at")).startsWith("2024-01-02 03:04:05"), String.valueOf(ann.get("at")));
            assertTrue(ann.containsKey("nothing"));
            assertNull(ann.get("nothing"));
            try (PreparedStatement ps = conn.prepareStatement("UPDATE prep SET age = ? WHERE name = ?")) {
                ps.setInt(1, 32);
                ps.setString(2, "Ann");
                assertEquals(1, ps.executeUpdate());
            }
            try (PreparedStatement ps = conn.prepareStatement("SELECT name, age FROM prep WHERE name = ?")) {
                ps.setString(1, "Ann");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(32, rs.getInt("age"));
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM prep WHERE age > ?")) {
                ps.setInt(1, 40);
                assertEquals(1, ps.executeUpdate());
            }
            assertEquals("{Ann=32}", ages(people).toString());
        }
    }

    @Test
    void preparedBatchSendsOneInsertAndCountsEachRow() throws Exception {
        MongoCollection<?> people = collection("pbatch", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url);
             PreparedStatement ps = conn.prepareStatement("INSERT INTO pbatch (name, age) VALUES (?, ?)")) {
            for (int i = 1; i <= 3; i++) {
                ps.setString(1, "P" + i);
                ps.setInt(2, i);
                ps.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
            assertEquals("{P1=1, P2=2, P3=3, Seed=50}", ages(people).toString());
            assertArrayEquals(new int[0], ps.executeBatch());
        }
    }

    @Test
    void statementBatchRunsEachKindOfWrite() throws Exception {
        MongoCollection<?> people = collection("sbatch", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            st.addBatch("INSERT INTO sbatch (name, age) VALUES ('A', 1)");
            st.addBatch("INSERT INTO sbatch (name, age) VALUES ('B', 2)");
            st.addBatch("UPDATE sbatch SET age = 9 WHERE age < 5");
            st.addBatch("DELETE FROM sbatch WHERE name = 'Seed'");
            assertArrayEquals(new int[] {1, 1, 2, 1}, st.executeBatch());
            assertEquals("{A=9, B=9}", ages(people).toString());
        }
    }

    @Test
    void duplicateIdFailsWithTheServersMessage() throws Exception {
        collection("dup", new Document("_id", "k1").append("name", "Ann"));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            SQLException ex = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO dup (_id, name) VALUES ('k1', 'Bo')"));
            assertTrue(ex.getMessage().contains("E11000 duplicate key error"), ex.getMessage());
        }
    }

    @Test
    void generatedObjectIdMatchesInWhere() throws Exception {
        MongoCollection<?> people = collection("oid", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO oid (name, age) VALUES ('Ann', 31)"));
            String id = select(conn, "SELECT _id FROM oid WHERE name = 'Ann'", "_id").get(0);
            assertEquals(List.of("Ann"), select(conn, "SELECT name FROM oid WHERE _id = '" + id + "'", "name"));
            assertEquals(1, st.executeUpdate("UPDATE oid SET age = 32 WHERE _id = '" + id + "'"));
            assertEquals(32, find(people, "Ann").get("age"));
            assertEquals(1, st.executeUpdate("DELETE FROM oid WHERE _id = '" + id + "'"));
            assertEquals("{Seed=50}", ages(people).toString());
        }
    }

    @Test
    void objectIdLiteralsAreObjectIdsAndBareHexOnlyWhenImplicit() throws Exception {
        MongoCollection<?> people = collection("oidforms", person("Seed", 50));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO oidforms (_id, name) VALUES ('ObjectId(\"5f0000000000000000000001\")', 'Cy')"));
            assertEquals(new ObjectId("5f0000000000000000000001"), find(people, "Cy").get("_id"));
            assertEquals(1, st.executeUpdate("UPDATE oidforms SET age = 1 WHERE _id = 'ObjectId(''5f0000000000000000000001'')'"));
        }
        try (Connection conn = DriverManager.getConnection(url + ";ObjectIDFormat=EXPLICIT"); Statement st = conn.createStatement()) {
            assertEquals(List.of(), select(conn, "SELECT name FROM oidforms WHERE _id = '5f0000000000000000000001'", "name"));
            assertEquals(1, st.executeUpdate("DELETE FROM oidforms WHERE _id = 'ObjectId(\"5f0000000000000000000001\")'"));
        }
    }

    /** A text _id matched as text, a delete of nothing, and a batch stopped by a rejected row. */
    @Test
    void writeRules() throws Exception {
        MongoCollection<?> people = collection("rules", new Document("_id", "r1").append("name", "Old").append("age", 70));
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            assertEquals(1, st.executeUpdate("UPDATE rules SET age = 2 WHERE _id = 'r1'"));
            assertEquals(2, find(people, "Old").get("age"));
            assertEquals(0, st.executeUpdate("DELETE FROM rules WHERE age > 100"));
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO rules (_id, name) VALUES (?, ?)")) {
                ps.setString(1, "r2");
                ps.setString(2, "Two");
                ps.addBatch();
                ps.setString(1, "r1");
                ps.setString(2, "Again");
                ps.addBatch();
                BatchUpdateException ex = assertThrows(BatchUpdateException.class, ps::executeBatch);
                assertTrue(ex.getMessage().contains("E11000"), ex.getMessage());
                assertArrayEquals(new int[] {1}, ex.getUpdateCounts());
            }
            assertEquals("{Old=2, Two=null}", ages(people).toString());
            assertEquals(2, select(conn, "SELECT name FROM rules", "name").size());
        }
    }
}
