package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.bson.BsonRegularExpression;
import de.bwaldvogel.mongo.bson.Document;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** The stored procedures and native (QueryPassthrough) queries, through JDBC. */
class MongoDBProcedureTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("proc");

    private static List<String> names(ResultSet rs, String column) throws SQLException {
        List<String> names = new ArrayList<String>();
        while (rs.next()) {
            names.add(rs.getString(column));
        }
        return names;
    }

    @Test
    void addDocumentInsertsTheJsonDocument() throws Exception {
        try (Connection conn = DriverManager.getConnection(url)) {
            try (CallableStatement call = conn.prepareCall("{call AddDocument(?, ?)}")) {
                call.setString(1, "adds");
                call.setString(2, "{\"name\": \"Bo\", \"tags\": [\"a\", \"b\"], \"address\": {\"city\": \"Oslo\"}}");
                call.execute();
            }
            try (Statement stmt = conn.createStatement()) {
                try (ResultSet rs = stmt.executeQuery("EXEC AddDocument @collection='adds', @document='{\"name\": \"Al\"}'")) {
                    assertTrue(rs.next());
                    assertEquals("true", rs.getString("success"));
                }
                try (ResultSet rs = stmt.executeQuery("EXEC GetDocument @collection='adds', @query='{\"name\": \"Bo\"}', @projection='{\"address\": 1, \"tags\": 1}'")) {
                    assertTrue(rs.next());
                    assertTrue(rs.getString("address").contains("Oslo"), rs.getString("address"));
                    assertTrue(rs.getString("tags").contains("\"b\""), rs.getString("tags"));
                    assertFalse(rs.next());
                }
                stmt.execute("EXEC AddDocument @collection='js', @document='{\"tags\": [\"a,b\", \"c]\"], \"e\": [], \"n\": 5 , \"ok\": true, \"re\": /^a/ }'");
                Document stored = server.backend.resolveDatabase("proc").resolveCollection("js", true).queryAll().iterator().next();
                assertEquals(List.of("a,b", "c]"), stored.get("tags"));
                assertEquals(List.of(), stored.get("e"));
                assertEquals(5, stored.get("n"));
                assertEquals(true, stored.get("ok"));
                assertEquals("", ((BsonRegularExpression) stored.get("re")).getOptions());
            }
        }
    }

    @Test
    void getDocumentSelectsWithQueryAndProjection() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='gets', @document='{\"name\": \"Bo\", \"age\": 41}'");
            stmt.execute("EXEC AddDocument @collection='gets', @document='{\"name\": \"Al\", \"age\": 25}'");
            try (ResultSet rs = stmt.executeQuery("CALL GetDocument('gets', '{\"age\": {\"$gt\": 30}}', '{\"name\": 1, \"_id\": 0}')")) {
                assertEquals(1, rs.getMetaData().getColumnCount());
                assertEquals(List.of("Bo"), names(rs, "name"));
            }
        }
    }

    @Test
    void searchDocumentReturnsTheDocumentAsJson() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='searches', @document='{\"_id\": \"p1\", \"name\": \"Cy\"}'");
            stmt.execute("EXEC AddDocument @collection='searches', @document='{\"_id\": \"p2\", \"name\": \"Di\"}'");
            try (ResultSet rs = stmt.executeQuery("EXEC searchdocument @_id='p1', @collection='searches'")) {
                assertTrue(rs.next());
                String json = rs.getString(1);
                assertTrue(json.contains("Cy") && !json.contains("Di"), json);
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void createSchemaWritesTheSchemaFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("schemas").resolve("people.rsd").toFile();
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='schemas', @document='{\"name\": \"Bo\", \"age\": 41}'");
            stmt.execute("EXEC CreateSchema @SchemaName='proc', @TableName='schemas', @FileName='" + file.getPath() + "', @TableType='Collection'");
        }
        assertTrue(file.isFile());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<attr name=\"name\""), text);
        assertTrue(text.contains("<attr name=\"age\""), text);
        assertTrue(text.contains("<api:set attr=\"collection\" value=\"schemas\"/>"), text);
    }

    @Test
    void createUserTableWritesTheSchemaOfTheTempTableRows(@TempDir Path dir) throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            assertEquals(1, stmt.executeUpdate("INSERT INTO UserTableTempTable#TEMP (ColumnName, ColumnDataType, ColumnSize) VALUES ('name', 'VARCHAR', '100')"));
            stmt.executeUpdate("INSERT INTO UserTableTempTable#TEMP (ColumnName, ColumnDataType, ColumnSize, ColumnScale) VALUES ('price', 'DECIMAL', '10', '2')");
            try (ResultSet rs = stmt.executeQuery("EXEC CreateUserTable @TableName='widgets', @location='" + dir + "', @UserTableTempTable='UserTableTempTable#TEMP'")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("AffectedTables"));
            }
        }
        String text = new String(Files.readAllBytes(dir.resolve("widgets.rsd")), StandardCharsets.UTF_8);
        assertTrue(text.contains("<attr name=\"price\" xs:type=\"decimal\""), text);
        assertTrue(text.contains("<attr name=\"_id\""), text);
    }

    @Test
    void clearMetadataCacheShowsANewField() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='caches', @document='{\"name\": \"Bo\"}'");
            conn.getMetaData().getColumns(null, "proc", "caches", null).close();
            stmt.execute("EXEC AddDocument @collection='caches', @document='{\"name\": \"Al\", \"city\": \"Rome\"}'");
            stmt.execute("EXEC SYS_CLEARMETADATACACHE @CacheType='All'");
            try (ResultSet rs = conn.getMetaData().getColumns(null, "proc", "caches", null)) {
                assertTrue(names(rs, "COLUMN_NAME").contains("city"));
            }
        }
    }

    @Test
    void licenceProceduresInstallNothing(@TempDir Path dir) throws Exception {
        File licence = dir.resolve("licence.lic").toFile();
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            SQLException activate = assertThrows(SQLException.class, () -> stmt.execute(
                    "EXEC SYS_ACTIVATELICENSE @ProductKey='XXXX-XXXX', @FileLocation='" + licence.getPath() + "'"));
            assertTrue(activate.getMessage().toLowerCase().contains("license"), activate.getMessage());
            SQLException trial = assertThrows(SQLException.class, () -> stmt.execute(
                    "EXEC SYS_INSTALLTRIALLICENSE @Name='Bo', @Email='bo@example.com', @FileLocation='" + licence.getPath() + "'"));
            assertTrue(trial.getMessage().toLowerCase().contains("license"), trial.getMessage());
        }
        assertFalse(licence.exists());
    }

    @Test
    void passthroughRunsShellQueries() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='people', @document='{\"name\": \"Bo\", \"age\": 41}'");
            stmt.execute("EXEC AddDocument @collection='people', @document='{\"name\": \"Al\", \"age\": 25}'");
            stmt.execute("EXEC AddDocument @collection='people', @document='{\"name\": \"Cy\", \"age\": 35}'");
        }
        try (Connection conn = DriverManager.getConnection(url + ";QueryPassthrough=true"); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("db.people.find({\"age\": {\"$gt\": 30}})")) {
                List<String> found = names(rs, "name");
                assertEquals(2, found.size(), found.toString());
                assertTrue(found.contains("Bo") && found.contains("Cy"), found.toString());
            }
            try (ResultSet rs = stmt.executeQuery("db.people.find({age: {$gt: 30}}, {name: 1}).limit(1)")) {
                assertEquals(1, names(rs, "name").size());
            }
            try (ResultSet rs = stmt.executeQuery("db.people.find({}, {name: 1}).sort({name: -1}).skip(1).limit(1)")) {
                assertEquals(List.of("Bo"), names(rs, "name"));
            }
            SQLException noDb = assertThrows(SQLException.class, () -> stmt.executeQuery("people.find()"));
            assertTrue(noDb.getMessage().contains("Syntax error near [people]"), noDb.getMessage());
        }
    }

    @Test
    void passthroughRunsAggregatePipelines() throws Exception {
        server.collection("proc", "o", new Document("city", "Oslo").append("n", 5), new Document("city", "Rome").append("n", 5),
                new Document("city", "Oslo").append("n", 7));
        try (Connection conn = DriverManager.getConnection(url + ";QueryPassthrough=true"); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("db.o.aggregate([{\"$group\":{\"_id\":\"$city\",\"t\":{\"$sum\":\"$n\"}}},{\"$sort\":{\"_id\":1}}])")) {
                List<String> rows = new ArrayList<String>();
                while (rs.next()) {
                    rows.add(rs.getString("_id") + " | " + rs.getInt("t"));
                }
                assertEquals(List.of("Oslo | 12", "Rome | 5"), rows);
            }
            SQLException bad = assertThrows(SQLException.class, () -> stmt.executeQuery("db.o.aggregate({\"$group\":1})"));
            assertTrue(bad.getMessage().contains("The pipeline document is invalid format."), bad.getMessage());
        }
    }

    @Test
    void execSpInFromRunsTheProcedure() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("EXEC AddDocument @collection='tvf', @document='{\"name\": \"Bo\", \"age\": 41}'");
            stmt.execute("EXEC AddDocument @collection='tvf', @document='{\"name\": \"Al\", \"age\": 25}'");
            try (ResultSet rs = stmt.executeQuery("SELECT * FROM ExecSP('GetDocument', 'tvf', '{\"age\": {\"$lt\": 30}}', '{\"name\": 1, \"_id\": 0}')")) {
                assertEquals(List.of("Al"), names(rs, "name"));
            }
        }
    }

    @Test
    void dualAnswersOneRow() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT 'x' AS a, 1 + 2 AS n FROM DUAL")) {
                assertTrue(rs.next());
                assertEquals("x", rs.getString("a"));
                assertEquals(3, rs.getInt("n"));
                assertFalse(rs.next());
            }
            try (ResultSet rs = stmt.executeQuery("SELECT 1")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void missingRequiredInputFailsNamingIt() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            SQLException ex = assertThrows(SQLException.class, () -> stmt.execute("EXEC AddDocument @collection='people'"));
            assertTrue(ex.getMessage().contains("document"), ex.getMessage());
        }
    }
}
