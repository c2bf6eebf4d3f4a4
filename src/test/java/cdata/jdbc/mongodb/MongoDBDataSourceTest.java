package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MongoDBDataSourceTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    static final String url = server.url("dsdb");

    @Test
    void dataSourceOpensConnections() throws Exception {
        MongoDBDataSource ds = new MongoDBDataSource();
        ds.setURL(url);
        try (Connection conn = ds.getConnection()) {
            assertTrue(conn.isValid(5));
            assertEquals("dsdb", conn.getSchema());
        }
        ds.setUrl(url);
        try (Connection conn = ds.getConnection(null, null)) {
            conn.unwrap(MongoDBConnection.class).testConnection();
        }
    }

    @Test
    void pooledConnectionCloseTellsListenersAndKeepsThePhysicalConnection() throws Exception {
        PooledConnection pooled = new MongoDBConnectionPoolDataSource(url).getPooledConnection();
        List<String> events = new ArrayList<String>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                events.add("closed");
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                events.add("error: " + event.getSQLException().getMessage());
            }
        });
        Connection logical = pooled.getConnection();
        assertTrue(logical.isValid(5));
        logical.close();
        assertTrue(logical.isClosed());
        assertThrows(SQLException.class, logical::createStatement);
        assertEquals(List.of("closed"), events);

        Connection again = pooled.getConnection();
        assertNotSame(logical, again);
        assertTrue(again.isValid(5));
        pooled.close();
        assertFalse(again.isValid(5));
        assertThrows(SQLException.class, pooled::getConnection);
    }

    @Test
    void jndiReferenceRebuildsTheDataSource() throws Exception {
        MongoDBDataSourceObjectFactory factory = new MongoDBDataSourceObjectFactory();
        Object plain = factory.getObjectInstance(new MongoDBDataSource(url).getReference(), null, null, null);
        assertEquals(MongoDBDataSource.class, plain.getClass());
        assertEquals(url, ((MongoDBDataSource) plain).getUrl());
        Object pooled = factory.getObjectInstance(new MongoDBConnectionPoolDataSource(url).getReference(), null, null, null);
        assertInstanceOf(MongoDBConnectionPoolDataSource.class, pooled);
        try (Connection conn = ((MongoDBConnectionPoolDataSource) pooled).getConnection()) {
            assertTrue(conn.isValid(5));
        }

        assertThrows(SQLException.class, () -> factory.getObjectInstance(new MongoDBDataSource().getReference(), null, null, null));
        Reference foreign = new Reference(String.class.getName());
        foreign.add(new StringRefAddr("class", String.class.getName()));
        foreign.add(new StringRefAddr("_url", url));
        assertThrows(SQLException.class, () -> factory.getObjectInstance(foreign, null, null, null));
    }

    @Test
    void errorHelpersReadTheDriversErrorRecords() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        SQLException ex = assertThrows(SQLException.class,
                () -> new MongoDBDataSource("jdbc:mongodb:Server=127.0.0.1;Port=" + closedPort + ";Timeout=3").getConnection());
        assertTrue(MongoDBDriver.containsErrorSource(ex, "ConnectException"));
        assertFalse(MongoDBDriver.containsErrorSource(ex, "NoSuchSource"));
        assertEquals(-1, MongoDBDriver.getErrorCodeFromSource(ex, "ConnectException"));
        assertTrue(MongoDBDriver.containsErrorCode(ex, 0));
        assertEquals("false", MongoDBDriver.findErrorProperty(ex, "retryable"));
        assertTrue(MongoDBDriver.formatErrorRecords(ex).contains("127.0.0.1:" + closedPort), MongoDBDriver.formatErrorRecords(ex));

        List<String> seen = new ArrayList<String>();
        MongoDBDriver.visitError(ex, new IDriverExceptionVisitor() {
            @Override
            public void exceptionInfo(String message) {
                seen.add(message);
            }

            @Override
            public void nextRecordFromTop(String source, int code, String message, String description, Map<String, String> properties) {
                seen.add(source);
            }
        });
        assertEquals(List.of(ex.getMessage(), "DriverException", "ConnectException"), seen);

        SQLException plain = new SQLException("not the driver's");
        assertFalse(MongoDBDriver.containsErrorSource(plain, "ConnectException"));
        assertEquals(null, MongoDBDriver.formatErrorRecords(plain));
    }

    @Test
    void driverStaticsReachTheDriver() throws Exception {
        // setThreadFactory: the connections' threads come from the application's factory
        List<String> made = new ArrayList<String>();
        MongoDBDriver.setThreadFactory(task -> {
            made.add("thread");
            return new Thread(task);
        });
        try (Connection conn = new MongoDBDataSource(url).getConnection()) {
            assertTrue(conn.isValid(5));
        } finally {
            MongoDBDriver.setThreadFactory(null);
        }
        assertFalse(made.isEmpty());

        // getPropertyInfo: hidden definitions only on request; Driver.getPropertyInfo fills in the URL's values
        List<String> visible = new ArrayList<String>();
        for (String[] row : MongoDBDriver.getPropertyInfo(url, false)) {
            visible.add(row[0]);
        }
        assertTrue(visible.contains("AuthScheme") && !visible.contains("AuthMechanism"), visible.toString());
        assertTrue(MongoDBDriver.getPropertyInfo(url, true).stream().anyMatch(row -> row[0].equals("AuthMechanism")));
        java.sql.DriverPropertyInfo server = java.util.Arrays.stream(new MongoDBDriver().getPropertyInfo(url, new java.util.Properties()))
                .filter(p -> p.name.equals("Server")).findFirst().orElseThrow();
        assertEquals("127.0.0.1", server.value);
        assertTrue(server.required);

        // getInformation: licence details outside the hosted and sync modes only
        assertTrue(MongoDBDriver.getInformation(null).containsKey("License"));
        assertTrue(MongoDBDriver.getInformation("Sync").containsKey("DataSyncVersion"));
        assertFalse(MongoDBDriver.getInformation("sync").containsKey("License"));
        assertFalse(MongoDBDriver.getInformation("cloudhub").containsKey("License"));

        // the licence rule: no key passes, and none is made
        assertFalse(MongoDBDriver.checkRTK("ANYKEY"));
        assertEquals("", MongoDBDriver.getRTK());
    }
}
