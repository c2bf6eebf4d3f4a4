package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MongoDBStatementTest {
    static MongoServer server;
    static String url;

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        url = "jdbc:mongodb:Server=127.0.0.1;Port=" + server.getLocalAddress().getPort() + ";Database=test";
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    @Test
    void badSqlFailsNamingTheFault() throws Exception {
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            SQLException ex = assertThrows(SQLException.class, () -> stmt.executeQuery("SELEC * FROM people"));
            assertTrue(ex.getMessage().contains("Syntax error near [SELEC]"), ex.getMessage());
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
