package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import authstub.AuthenticatingBackend;
import de.bwaldvogel.mongo.MongoServer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AuthScheme, User, Password and AuthDatabase at the MongoConnection2 level, against the
 * authenticating stand-in server (one user, alice/s3cret, known in admin only).
 */
class MongoAuthTest {
    private static AuthenticatingBackend backend;
    private static MongoServer server;
    private static int port;

    @BeforeAll
    static void start() {
        backend = new AuthenticatingBackend("alice", "s3cret", "admin");
        server = new MongoServer(backend);
        port = server.bind().getPort();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static MongoConnection2 open(String scheme, String password, String authDatabase) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("server", "127.0.0.1");
        props.put("port", port + "");
        props.put("database", "test");
        props.put("user", "alice");
        props.put("password", password);
        props.put("authscheme", scheme);
        if (authDatabase != null) {
            props.put("authdatabase", authDatabase);
        }
        MongoConnection2 conn = new MongoConnection2(null, null, ConnectionConfig.fromProperties(new ConnectionSettings2() {
            @Override
            public String getProperty(String name) {
                return props.get(name.toLowerCase());
            }
        }), "auth");
        conn.open();
        return conn;
    }

    @Test
    void eachSchemeLogsInWithTheRightPassword() throws Exception {
        String[][] cases = {{"SCRAM-SHA-1", "SCRAM-SHA-1"}, {"SCRAM-SHA-256", "SCRAM-SHA-256"}, {"PLAIN", "PLAIN"},
            {"NONE", "SCRAM-SHA-1"}, {"MONGODB-CR", "MONGODB-CR"}, {"X509", "MONGODB-X509"}};
        for (String[] c : cases) {
            MongoConnection2 conn = open(c[0], "s3cret", "admin");
            try {
                conn.authenticate("test");
                List<AuthenticatingBackend.Login> logins = backend.logins();
                AuthenticatingBackend.Login last = logins.get(logins.size() - 1);
                assertEquals(c[1], last.mechanism(), c[0]);
                assertEquals("admin", last.database(), c[0]);
            } finally {
                conn.close();
            }
        }
    }

    @Test
    void wrongPasswordFailsWithTheServersMessage() throws Exception {
        for (String scheme : new String[]{"SCRAM-SHA-1", "SCRAM-SHA-256", "PLAIN", "MONGODB-CR"}) {
            MongoConnection2 conn = open(scheme, "wrong", "admin");
            try {
                DriverException e = assertThrows(DriverException.class, () -> conn.authenticate("test"), scheme);
                assertTrue(e.getMessage().contains("Authentication failed."), scheme + ": " + e.getMessage());
            } finally {
                conn.close();
            }
        }
    }

    @Test
    void authDatabaseChoosesTheDatabase() throws Exception {
        // alice exists in admin only: without AuthDatabase the login goes to "test" and fails
        MongoConnection2 conn = open("SCRAM-SHA-256", "s3cret", null);
        try {
            assertThrows(DriverException.class, () -> conn.authenticate("test"));
            conn.authenticate("admin");
        } finally {
            conn.close();
        }
    }

    @Test
    void gssapiWithoutKdcSaysKerberosHadNoTicket() throws Exception {
        MongoConnection2 conn = open("GSSAPI", "s3cret", "$external");
        try {
            DriverException e = assertThrows(DriverException.class, () -> conn.authenticate("test"));
            assertTrue(e.getMessage().contains("Kerberos"), e.getMessage());
        } finally {
            conn.close();
        }
    }
}
