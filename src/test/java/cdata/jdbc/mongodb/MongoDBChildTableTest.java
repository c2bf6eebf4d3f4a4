package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** A child table ([collection.array]): one row per element, queried with clauses, updated and deleted in the parent's array. */
class MongoDBChildTableTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("test");

    /** The two orders of a collection, each with its lines. */
    static void addOrders(String collection) throws Exception {
        MongoDBMetadataTest.add(url, collection, "{\"_id\":\"d1\",\"sku\":\"A1\",\"lines\":[{\"n\":7,\"w\":\"red\"},{\"n\":2,\"w\":\"blue\"}]}");
        MongoDBMetadataTest.add(url, collection, "{\"_id\":\"d2\",\"sku\":\"B2\",\"lines\":[{\"n\":5,\"w\":\"green\"}]}");
    }

    @Test
    void selectRunsItsClausesOnTheElements() throws Exception {
        addOrders("orders");
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            assertEquals("[green, red]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT w FROM [orders.lines] WHERE n > 3 ORDER BY n"), "w").toString());
            assertEquals("[green]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT w FROM [orders.lines] ORDER BY n DESC LIMIT 1 OFFSET 1"), "w").toString());
            assertEquals("[d1|2|blue|2]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT * FROM [orders.lines] WHERE _id = 'd1' AND _index = 2"),
                    "_id", "n", "w", "_index").toString());
            assertEquals("[3]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT COUNT(*) AS c FROM [orders.lines]"), "c").toString());
            assertEquals("[d1|9, d2|5]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT _id, SUM(n) AS t FROM [orders.lines] GROUP BY _id ORDER BY _id"),
                    "_id", "t").toString());
        }
    }

    @Test
    void updateAndDeleteChangeTheParentsArray() throws Exception {
        addOrders("inv");
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            assertEquals(1, stmt.executeUpdate("UPDATE [inv.lines] SET w = 'pink' WHERE _id = 'd1' AND _index = 1"));
            assertEquals(1, stmt.executeUpdate("DELETE FROM [inv.lines] WHERE _id = 'd1' AND _index = 2"));
            assertEquals("[[{\"n\": 7, \"w\": \"pink\"}]]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT lines FROM inv WHERE _id = 'd1'"), "lines").toString());
            // a batch runs its statements in turn: the second picks from what the first left
            try (PreparedStatement delete = conn.prepareStatement("DELETE FROM [inv.lines] WHERE n > ?")) {
                delete.setInt(1, 4);
                delete.addBatch();
                delete.setInt(1, 0);
                delete.addBatch();
                assertEquals("[2, 0]", java.util.Arrays.toString(delete.executeBatch()));
            }
            assertEquals("[d1|[], d2|[]]", MongoDBMetadataTest.read(stmt.executeQuery("SELECT _id, lines FROM inv"), "_id", "lines").toString());
            assertNull(server.backend.resolveDatabase("test").resolveCollection("inv.lines", false));
        }
    }
}
