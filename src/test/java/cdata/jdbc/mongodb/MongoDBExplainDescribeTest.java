package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** EXPLAIN, DESCRIBE and REPLACE ... SELECT through the driver. */
class MongoDBExplainDescribeTest {
    /** The explain commands the server has received. */
    static final List<Document> explains = new CopyOnWriteArrayList<>();
    @RegisterExtension
    static final MongoFixture server = new MongoFixture(new MemoryBackend() {
        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            if (command.equals("explain")) {
                explains.add(query);
            }
            return super.handleCommand(channel, database, command, query);
        }
    });
    static final String url = server.url("test");

    static MongoCollection<?> orders(String name) {
        return server.collection("test", name, new Document("_id", "o1").append("item", "pen").append("qty", 2),
                new Document("_id", "o2").append("item", "ink").append("qty", 5));
    }

    @Test
    void describeListsTheColumnsOfATable() throws Exception {
        orders("described");
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("DESCRIBE described")) {
                while (rs.next()) {
                    rows.add(rs.getString("ColumnName") + " " + rs.getString("DataTypeName") + " " + rs.getInt("Length")
                            + " " + rs.getBoolean("IsNullable") + " " + rs.getBoolean("IsKey"));
                }
            }
            assertEquals(List.of("_id VARCHAR 2000 true true", "item VARCHAR 2000 true false", "qty INTEGER 11 true false"), rows);
            String select = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM nosuch")).getMessage();
            assertEquals(select, assertThrows(SQLException.class, () -> st.executeQuery("DESCRIBE nosuch")).getMessage());
        }
    }

    @Test
    void explainSendsTheFindInsideTheExplainCommand() throws Exception {
        orders("explained");
        try (Connection conn = DriverManager.getConnection(url);
                PreparedStatement ps = conn.prepareStatement("EXPLAIN SELECT item FROM explained WHERE qty > ?")) {
            ps.setInt(1, 3);
            SQLException e = assertThrows(SQLException.class, ps::executeQuery);
            assertTrue(e.getMessage().contains("no such command: 'explain'"), e.getMessage());
        }
        Document find = (Document) explains.get(0).get("explain");
        assertEquals("explained", find.get("find"));
        assertEquals(new Document("qty", new Document("$gt", 3)), find.get("filter"));
    }

    @Test
    void replaceSelectReplacesOrAddsEachRow() throws Exception {
        MongoCollection<?> orders = orders("replaced");
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO [rep#TEMP] (id, item) VALUES ('o1', 'cap')");
            st.executeUpdate("INSERT INTO [rep#TEMP] (id, item) VALUES ('o3', 'pad')");
            assertEquals(2, st.executeUpdate("REPLACE INTO replaced (_id, item) SELECT id, item FROM [rep#TEMP]"));
            orders("source");
            assertEquals(1, st.executeUpdate("REPLACE INTO replaced (_id, qty) SELECT _id, qty FROM source WHERE item = 'ink'"));
        }
        TreeMap<String, Document> byId = new TreeMap<>();
        for (Document d : orders.queryAll()) {
            byId.put(String.valueOf(d.get("_id")), d);
        }
        assertEquals("{o1={\"_id\" : \"o1\", \"item\" : \"cap\"}, o2={\"_id\" : \"o2\", \"qty\" : 5}, o3={\"_id\" : \"o3\", \"item\" : \"pad\"}}", byId.toString());
    }
}
