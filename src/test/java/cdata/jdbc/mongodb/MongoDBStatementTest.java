package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MongoDBStatementTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("test");

    @Test
    void badSqlFailsNamingTheFault() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            SQLException ex = assertThrows(SQLException.class, () -> stmt.executeQuery("SELEC * FROM people"));
            assertTrue(ex.getMessage().contains("Syntax error near [SELEC]"), ex.getMessage());
            SQLException table = assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT * FROM nosuch"));
            assertTrue(table.getMessage().contains("nosuch"), table.getMessage());
            SQLException cut = assertThrows(SQLException.class, () -> conn.prepareStatement("SELECT * FROM"));
            assertTrue(cut.getMessage().contains("end of statement"), cut.getMessage());
            assertThrows(SQLException.class, () -> stmt.executeUpdate("  "));
        }
    }

    @Test
    void preparedStatementChecksItsParameters() throws Exception {
        try (Connection conn = DriverManager.getConnection(url);
             PreparedStatement ps = conn.prepareStatement("SELECT name FROM people WHERE age > ? AND city = '?'")) {
            ParameterMetaData meta = ps.getParameterMetaData();
            assertEquals(1, meta.getParameterCount());
            SQLException unbound = assertThrows(SQLException.class, ps::executeQuery);
            assertTrue(unbound.getMessage().contains("parameter 1"), unbound.getMessage());
            assertThrows(SQLException.class, () -> ps.setInt(2, 5));
            ps.setInt(1, 30);
            assertEquals(Types.INTEGER, ps.getParameterMetaData().getParameterType(1));
            assertThrows(SQLException.class, () -> ps.executeQuery("SELECT 1"));
        }
    }

    @Test
    void closedStatementsRefuseWork() throws Exception {
        try (Connection conn = DriverManager.getConnection(url)) {
            Statement stmt = conn.createStatement();
            stmt.close();
            assertTrue(stmt.isClosed());
            assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT * FROM people"));
            conn.close();
            assertThrows(SQLException.class, conn::createStatement);
        }
    }
}
