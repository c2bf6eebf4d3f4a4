package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * DatabaseMetaData and the sys_* tables through the driver, against an in-process server with the
 * databases shop (people, with a nested document and a nested array; orders) and stock (items).
 * The server offers no views (it makes a plain collection of a view), so none are listed.
 */
class MongoDBMetadataTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("shop");

    @BeforeAll
    static void addDocuments() throws Exception {
        add(url, "people", "{\"_id\": 1, \"name\": \"Ann\", \"age\": 31, \"address\": {\"city\": \"Oslo\"},"
                + " \"pets\": [{\"kind\": \"cat\"}, {\"kind\": \"dog\"}]}");
        add(url, "orders", "{\"_id\": 1, \"total\": 12.5}");
        add(server.url("stock"), "items", "{\"_id\": \"a\", \"name\": \"bolt\", \"count\": 3}");
        // past the default RowScanDepth (100): 150 more people, the last with a field of its own
        MongoCollection<?> people = server.backend.resolveDatabase("shop").resolveCollection("people", true);
        for (int i = 2; i <= 151; i++) {
            people.addDocument(new Document("_id", i));
        }
        people.addDocument(new Document("_id", 152).append("late", "x"));
    }

    static void add(String url, String collection, String json) throws Exception {
        try (Connection conn = DriverManager.getConnection(url);
                PreparedStatement call = conn.prepareStatement("EXEC AddDocument @collection = ?, @document = ?")) {
            call.setString(1, collection);
            call.setString(2, json);
            call.execute();
        }
    }

    /** The values of the named columns, row by row, joined with |. */
    static List<String> read(ResultSet rs, String... columns) throws Exception {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (String c : columns) {
                row.append(row.length() == 0 ? "" : "|").append(rs.getString(c));
            }
            rows.add(row.toString());
        }
        rs.close();
        return rows;
    }

    @Test
    void databaseMetaDataListsTheServersObjects() throws Exception {
        try (Connection conn = DriverManager.getConnection(url)) {
            DatabaseMetaData md = conn.getMetaData();
            assertEquals(0, read(md.getCatalogs(), "TABLE_CAT").size());
            List<String> schemas = read(md.getSchemas(), "TABLE_SCHEM");
            assertTrue(schemas.contains("shop") && schemas.contains("stock"), schemas.toString());
            assertEquals("[stock]", read(md.getSchemas(null, "%ck"), "TABLE_SCHEM").toString());
            assertEquals("[shop|orders|TABLE, shop|people|TABLE, stock|items|TABLE]",
                    read(md.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE").toString());
            assertEquals("[shop|people|TABLE]",
                    read(md.getTables(null, "shop", "p%", null), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE").toString());
            assertEquals(0, read(md.getTables(null, "shop", "%", new String[] {"VIEW"}), "TABLE_NAME").size());

            assertEquals("[_id|4|INTEGER|1, name|12|VARCHAR|2, age|4|INTEGER|3, address|12|VARCHAR|4, pets|12|VARCHAR|5]",
                    read(md.getColumns(null, "shop", "people", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                            "ORDINAL_POSITION").toString());
            ResultSet columns = md.getColumns(null, "stock", "items", "name");
            assertTrue(columns.next());
            assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
            assertEquals(2000, columns.getInt("COLUMN_SIZE"));
            assertEquals(DatabaseMetaData.columnNullable, columns.getInt("NULLABLE"));
            assertFalse(columns.next());
            columns.close();

            assertEquals("[people|_id|1]", read(md.getPrimaryKeys(null, "shop", "people"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ").toString());
            assertEquals("[items|_id_|_id|false]", read(md.getIndexInfo(null, "stock", "items", false, true), "TABLE_NAME",
                    "INDEX_NAME", "COLUMN_NAME", "NON_UNIQUE").toString());
            assertEquals(0, read(md.getImportedKeys(null, "shop", "people"), "FKCOLUMN_NAME").size());
            assertEquals("[TABLE, VIEW]", read(md.getTableTypes(), "TABLE_TYPE").toString());
            assertEquals("[AddDocument, GetDocument, SearchDocument]",
                    read(md.getProcedures(null, null, "%Document"), "PROCEDURE_NAME").toString());
            assertEquals("[collection|1, document|1, success|3]",
                    read(md.getProcedureColumns(null, null, "AddDocument", null), "COLUMN_NAME", "COLUMN_TYPE").toString());
            List<String> types = read(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
            assertTrue(types.contains("VARCHAR|12") && types.contains("TIMESTAMP|93"), types.toString());
            assertEquals("MongoDB", md.getDatabaseProductName());
            assertFalse(md.supportsTransactions());
        }
    }

    @Test
    void flattenedColumnsComeFromTheNestedDocuments() throws Exception {
        try (Connection conn = DriverManager.getConnection(url + ";FlattenObjects=true;FlattenArrays=2")) {
            List<String> columns = read(conn.getMetaData().getColumns(null, "shop", "people", null), "COLUMN_NAME");
            assertTrue(columns.contains("address.city") && columns.contains("pets.0.kind") && columns.contains("pets.1.kind"),
                    columns.toString());
            // a path through an array element into its object reads the element's fields
            assertEquals("[{\"kind\": \"cat\"}|cat|dog|Oslo]", read(conn.createStatement().executeQuery(
                    "SELECT [pets.0], [pets.0.kind], [pets.1.kind], [address.city] FROM people WHERE _id = 1"),
                    "pets.0", "pets.0.kind", "pets.1.kind", "address.city").toString());
        }
    }

    @Test
    void rowScanDepthMinusOneScansEveryDocumentPageByPage() throws Exception {
        for (String depth : new String[] {"", ";RowScanDepth=-1"}) {
            try (Connection conn = DriverManager.getConnection(url + ";Pagesize=3" + depth)) {
                List<String> columns = read(conn.getMetaData().getColumns(null, "shop", "people", null), "COLUMN_NAME");
                assertEquals(!depth.isEmpty(), columns.contains("late"), depth + ": " + columns);
            }
        }
    }

    /** UseFindAPI=false: an OP_QUERY on the collection ($query/$orderby, skip, limit, projection), not a command. */
    @Test
    void legacyQueryOnTheCollectionReturnsEveryDocument() throws Exception {
        List<String> all = new ArrayList<String>();
        for (int i = 1; i <= 152; i++) {
            all.add(String.valueOf(i));
        }
        try (Connection conn = DriverManager.getConnection(url + ";Pagesize=3;UseFindAPI=false");
                Statement stmt = conn.createStatement()) {
            assertEquals(all, read(stmt.executeQuery("SELECT _id FROM people"), "_id"));
            assertEquals("[150, 149, 148]", read(stmt.executeQuery(
                    "SELECT _id FROM people WHERE _id > 147 ORDER BY _id DESC LIMIT 4 OFFSET 2"), "_id").toString());
        }
        server.collection("blank", "empty");
        try (Connection conn = DriverManager.getConnection(server.url("blank") + ";UseFindAPI=false")) {
            assertEquals("[_id]", read(conn.getMetaData().getColumns(null, "blank", "empty", null), "COLUMN_NAME").toString());
        }
    }

    @Test
    void systemTablesAnswerBySql() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            List<String> schemas = read(stmt.executeQuery("SELECT SchemaName FROM sys_schemas"), "SchemaName");
            assertTrue(schemas.contains("shop") && schemas.contains("stock"), schemas.toString());
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT SchemaName, TableName, TableType, IsInsertable FROM sys_tables WHERE SchemaName = ? ORDER BY TableName")) {
                ps.setString(1, "shop");
                assertEquals("[shop|orders|TABLE|true, shop|people|TABLE|true]",
                        read(ps.executeQuery(), "SchemaName", "TableName", "TableType", "IsInsertable").toString());
            }
            assertEquals("[items]", read(stmt.executeQuery("SELECT TableName FROM sys_tables WHERE TableName LIKE 'it%'"),
                    "TableName").toString());
            assertEquals(2, read(stmt.executeQuery("SELECT * FROM sys_tables WHERE TableName IN ('people', 'items')"),
                    "TableName").size());
            assertEquals(1, read(stmt.executeQuery("SELECT * FROM sys_tables LIMIT 1"), "TableName").size());
            assertEquals("[_id|12|true, name|12|false, count|4|false]", read(stmt.executeQuery(
                    "SELECT ColumnName, DataType, IsKey FROM sys_tablecolumns WHERE SchemaName = 'stock' AND TableName = 'items'"),
                    "ColumnName", "DataType", "IsKey").toString());
            assertEquals("[orders|_id|true]", read(stmt.executeQuery(
                    "SELECT TableName, ColumnName, IsKey FROM sys_keycolumns WHERE SchemaName = 'shop' AND TableName = 'orders'"),
                    "TableName", "ColumnName", "IsKey").toString());
            assertEquals("[TABLE|TABLE, VIEW|VIEW]", read(stmt.executeQuery("SELECT * FROM sys_tabletypes"), "Name", "Type").toString());
            List<String> procedures = read(stmt.executeQuery("SELECT ProcedureName FROM sys_procedures ORDER BY ProcedureName"),
                    "ProcedureName");
            assertTrue(procedures.contains("GetDocument") && procedures.contains("CreateSchema"), procedures.toString());
            assertFalse(procedures.toString().contains("SYS_"), procedures.toString());
            assertEquals("[collection|1|true, document|1|true, success|3|false]", read(stmt.executeQuery(
                    "SELECT ColumnName, Direction, IsRequired FROM sys_procedureparameters WHERE ProcedureName = 'AddDocument'"),
                    "ColumnName", "Direction", "IsRequired").toString());
            assertTrue(read(stmt.executeQuery("SELECT AuthScheme FROM sys_auth_schemes"), "AuthScheme").contains("SCRAM-SHA-256"));
            assertEquals(0, read(stmt.executeQuery("SELECT * FROM sys_connection_hierarchy"), "Context").size());
        }
        try (Connection conn = DriverManager.getConnection(url + ";BrowsableSchemas=stock"); Statement stmt = conn.createStatement()) {
            assertEquals("[stock]", read(stmt.executeQuery("SELECT SchemaName FROM sys_schemas"), "SchemaName").toString());
            assertEquals("[stock]", read(conn.getMetaData().getSchemas(), "TABLE_SCHEM").toString());
        }
        try (Connection conn = DriverManager.getConnection(url + ";CustomizedDefaultCatalogName=shops"); Statement stmt = conn.createStatement()) {
            assertEquals("[shops]", read(stmt.executeQuery("SELECT * FROM sys_catalogs"), "CatalogName").toString());
            assertEquals("[shops]", read(conn.getMetaData().getCatalogs(), "TABLE_CAT").toString());
            assertEquals("[shops|items]", read(stmt.executeQuery("SELECT CatalogName, TableName FROM sys_tables WHERE SchemaName = 'stock'"),
                    "CatalogName", "TableName").toString());
            assertEquals(0, read(conn.getMetaData().getTables("other", "stock", null, null), "TABLE_NAME").size());
        }
    }

    /** DataModel=Relational lists each sampled array as a table of its own: one row per element, with its parent's _id. */
    @Test
    void relationalDataModelListsArraysAsTables() throws Exception {
        String tables = "SELECT TableName FROM sys_tables WHERE SchemaName = 'shop' ORDER BY TableName";
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            assertEquals("[orders, people]", read(stmt.executeQuery(tables), "TableName").toString());
        }
        try (Connection conn = DriverManager.getConnection(url + ";DataModel=Relational"); Statement stmt = conn.createStatement()) {
            assertEquals("[orders, people, people.pets]", read(stmt.executeQuery(tables), "TableName").toString());
            assertEquals("[1|cat|1, 1|dog|2]", read(stmt.executeQuery("SELECT * FROM [people.pets]"), "_id", "kind", "_index").toString());
        }
    }

    @Test
    void unknownTableGivesAnEmptyAnswer() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            DatabaseMetaData md = conn.getMetaData();
            assertEquals(0, read(md.getColumns(null, "shop", "nothere", null), "COLUMN_NAME").size());
            assertEquals(0, read(md.getPrimaryKeys(null, "shop", "nothere"), "COLUMN_NAME").size());
            assertEquals(0, read(md.getIndexInfo(null, "shop", "nothere", false, true), "COLUMN_NAME").size());
            assertEquals(0, read(md.getTables(null, "shop", "nothere", null), "TABLE_NAME").size());
            assertEquals(0, read(md.getTables(null, "nodb", null, null), "TABLE_NAME").size());
            assertEquals(0, read(stmt.executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'nothere'"), "ColumnName").size());
            assertEquals(0, read(stmt.executeQuery("SELECT * FROM sys_keycolumns WHERE TableName = 'nothere'"), "ColumnName").size());
            assertEquals(0, read(stmt.executeQuery("SELECT * FROM sys_tables WHERE TableName = 'nothere'"), "TableName").size());
        }
    }
}
