package cdata.jdbc.mongodb;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import java.sql.*;
import org.junit.jupiter.api.Test;

class OidScratchTest {
    @Test
    void scratch() throws Exception {
        MemoryBackend backend = new MemoryBackend();
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        String url = "jdbc:mongodb:Server=127.0.0.1;Port=" + server.getLocalAddress().getPort() + ";Database=test";
        MongoCollection<?> c = backend.resolveDatabase("test").createCollectionOrThrowIfExists("p");
        c.addDocument(new Document("name", "Seed").append("age", 50));
        MongoCollection<?> c2 = backend.resolveDatabase("test").createCollectionOrThrowIfExists("q");
        c2.addDocument(new Document("_id", new ObjectId()).append("name", "Seed").append("age", 50));
        for (Object d : c.queryAll()) System.out.println("DOC " + d);
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            for (String t : new String[] {"p", "q"}) {
                System.out.println("INS " + st.executeUpdate("INSERT INTO " + t + " (name, age) VALUES ('Ann', 31)"));
                String id = null;
                try (ResultSet rs = st.executeQuery("SELECT * FROM " + t)) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) System.out.println("COL " + md.getColumnName(i) + " " + md.getColumnTypeName(i) + " " + md.getColumnType(i));
                    while (rs.next()) { System.out.println("ROW " + rs.getString("_id") + " " + rs.getString("name") + " " + rs.getObject("_id").getClass()); id = rs.getString("_id"); }
                }
                try (ResultSet rs = conn.getMetaData().getColumns(null, null, t, "_id")) {
                    while (rs.next()) System.out.println("META " + rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("DATA_TYPE"));
                }
                try (ResultSet rs = st.executeQuery("SELECT * FROM " + t + " WHERE _id = '" + id + "'")) { int n = 0; while (rs.next()) n++; System.out.println("SEL* " + n); }
                try (ResultSet rs = st.executeQuery("SELECT name FROM " + t + " WHERE _id = '" + id + "'")) { int n = 0; while (rs.next()) n++; System.out.println("SELn " + n); }
                try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM " + t + " WHERE _id = ?")) { ps.setString(1, id); ResultSet rs = ps.executeQuery(); int n = 0; while (rs.next()) n++; System.out.println("SELp " + n); }
                System.out.println("UPD " + st.executeUpdate("UPDATE " + t + " SET age = 1 WHERE _id = '" + id + "'"));
                try (PreparedStatement ps = conn.prepareStatement("UPDATE " + t + " SET age = 2 WHERE _id = ?")) { ps.setString(1, id); System.out.println("UPDp " + ps.executeUpdate()); }
                System.out.println("DEL " + st.executeUpdate("DELETE FROM " + t + " WHERE _id = '" + id + "'"));
            }
        }
        server.shutdownNow();
    }
}
