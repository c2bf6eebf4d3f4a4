package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import authstub.AuthenticatingBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * AuthScheme, User, Password and AuthDatabase through DriverManager, against the authenticating
 * stand-in server (stubs/authstub): one user, alice/s3cret, known in the admin database only.
 */
class MongoDBAuthTest {
    /** "database.command" of every command the server has received. */
    static final List<String> commands = new CopyOnWriteArrayList<>();
    static final AuthenticatingBackend backend = new AuthenticatingBackend("alice", "s3cret", "admin") {
        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            commands.add(database + "." + command);
            return super.handleCommand(channel, database, command, query);
        }
    };
    @RegisterExtension
    static final MongoFixture server = new MongoFixture(backend);
    static final String base = server.url("test") + ";AuthDatabase=admin";

    @BeforeAll
    static void addAnn() throws Exception {
        try (Connection conn = DriverManager.getConnection(base + ";AuthScheme=SCRAM-SHA-256", "alice", "s3cret");
                PreparedStatement call = conn.prepareStatement("EXEC AddDocument @collection = ?, @document = ?")) {
            call.setString(1, "people");
            call.setString(2, "{\"_id\": 1, \"name\": \"Ann\"}");
            call.execute();
        }
    }

    static String selectName(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT name FROM people")) {
            assertTrue(rs.next());
            return rs.getString("name");
        }
    }

    static AuthenticatingBackend.Login lastLogin() {
        List<AuthenticatingBackend.Login> logins = backend.logins();
        return logins.get(logins.size() - 1);
    }

    @Test
    void eachSchemeLogsInAndSelects() throws Exception {
        String[][] cases = {{"SCRAM-SHA-1", "SCRAM-SHA-1"}, {"SCRAM-SHA-256", "SCRAM-SHA-256"}, {"PLAIN", "PLAIN"},
            {"NONE", "SCRAM-SHA-1"}, {"MONGODB-CR", "MONGODB-CR"}, {"X509", "MONGODB-X509"}};
        for (String[] c : cases) {
            int before = backend.logins().size();
            commands.clear();
            try (Connection conn = DriverManager.getConnection(base + ";AuthScheme=" + c[0], "alice", "s3cret")) {
                assertEquals("Ann", selectName(conn), c[0]);
            }
            assertEquals(before + 1, backend.logins().size(), c[0]);
            assertEquals(new AuthenticatingBackend.Login(c[1], "admin", "alice"), lastLogin(), c[0]);
            // the login goes to AuthDatabase, the query to Database as its $db
            assertTrue(commands.contains("test.find") || commands.contains("test.aggregate"), c[0] + ": " + commands);
        }
    }

    @Test
    void wrongPasswordFailsWithTheServersMessage() throws Exception {
        // by default opening does not log in; the first statement (or testConnection) does, once per database
        for (String scheme : new String[] {"SCRAM-SHA-1", "SCRAM-SHA-256", "PLAIN", "MONGODB-CR"}) {
            try (Connection conn = DriverManager.getConnection(base + ";AuthScheme=" + scheme, "alice", "wrong")) {
                SQLException e = assertThrows(SQLException.class, () -> selectName(conn), scheme);
                assertTrue(e.getMessage().contains("Authentication failed."), scheme + ": " + e.getMessage());
                Exception test = assertThrows(Exception.class, () -> conn.unwrap(MongoDBConnection.class).testConnection());
                assertTrue(test.getMessage().contains("Test connection failed") && test.getMessage().contains("Authentication failed."),
                        test.getMessage());
            }
        }
        // ConnectOnOpen=True logs in at once: getConnection fails
        SQLException atOpen = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(base + ";ConnectOnOpen=True;AuthScheme=SCRAM-SHA-1", "alice", "wrong"));
        assertTrue(atOpen.getMessage().contains("Authentication failed."), atOpen.getMessage());
        DriverManager.getConnection(base + ";ConnectOnOpen=True;AuthScheme=SCRAM-SHA-1", "alice", "s3cret").close();
    }

    @Test
    void authDatabaseChoosesTheDatabase() throws Exception {
        // without AuthDatabase the login goes to Database (test), where alice is unknown
        String url = base.replace(";AuthDatabase=admin", "") + ";AuthScheme=SCRAM-SHA-256";
        try (Connection conn = DriverManager.getConnection(url, "alice", "s3cret")) {
            SQLException e = assertThrows(SQLException.class, () -> selectName(conn));
            assertTrue(e.getMessage().contains("Authentication failed."), e.getMessage());
        }
        try (Connection conn = DriverManager.getConnection(url + ";AuthDatabase=admin", "alice", "s3cret")) {
            assertEquals("Ann", selectName(conn));
            assertEquals("admin", lastLogin().database());
        }
    }

    @Test
    void gssapiWithoutKdcSaysKerberosHadNoTicket() throws Exception {
        String url = base.replace("AuthDatabase=admin", "AuthDatabase=$external") + ";AuthScheme=GSSAPI";
        SQLException e = assertThrows(SQLException.class, () -> {
            try (Connection conn = DriverManager.getConnection(url, "alice", "s3cret")) {
                selectName(conn);
            }
        });
        assertTrue(e.getMessage().contains("Cannot get Kerberos authentication token."), e.getMessage());

        // KerberosKeytabFile and KerberosTicketCache reach the Kerberos login as its options (the log shows them)
        Path dir = Files.createTempDirectory("gssapi");
        String keytab = dir.resolve("alice.keytab").toString();
        String cache = dir.resolve("krb5cc_alice").toString();
        String withFiles = url + ";KerberosKeytabFile=" + keytab + ";KerberosTicketCache=" + cache + ";Logfile=" + dir.resolve("gssapi.log") + ";Verbosity=3";
        e = assertThrows(SQLException.class, () -> {
            try (Connection conn = DriverManager.getConnection(withFiles, "alice", "s3cret")) {
                selectName(conn);
            }
        });
        assertTrue(e.getMessage().contains("Cannot get Kerberos authentication token."), e.getMessage());
        String log = Files.readString(dir.resolve("gssapi.log"));
        assertTrue(log.contains("useKeyTab=true;keyTab=" + keytab + ";useTicketCache=true;ticketCache=" + cache + ";principal=alice"), log);
    }
}
