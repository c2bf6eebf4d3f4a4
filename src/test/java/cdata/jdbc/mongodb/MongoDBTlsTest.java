package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * UseSSL=true through DriverManager: a test-side TLS endpoint (key pairs made here with keytool) that
 * requires a client certificate and forwards the bytes to the in-process server.
 */
class MongoDBTlsTest {
    @RegisterExtension
    static final MongoFixture server = new MongoFixture();
    @TempDir
    static Path dir;
    static SSLServerSocket tls;

    @BeforeAll
    static void start() throws Exception {
        int mongoPort = server.server.getLocalAddress().getPort();
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", dir.resolve("server.p12").toString(), "-storepass", "secret1", "-keypass", "secret1");
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", dir.resolve("server.p12").toString(),
            "-storepass", "secret1", "-file", dir.resolve("server.pem").toString());
        keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=alice,O=Test",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", dir.resolve("client.p12").toString(),
            "-storepass", "secret2", "-keypass", "secret2");
        keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", dir.resolve("client.p12").toString(),
            "-storepass", "secret2", "-file", dir.resolve("client.pem").toString());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keys.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret1".toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(dir.resolve("client.pem").toFile())) {
            trusted.setCertificateEntry("client", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tls.setNeedClientAuth(true);
        Thread acceptor = new Thread(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket client = tls.accept();
                    Socket backend = new Socket("127.0.0.1", mongoPort);
                    pump(client, backend);
                    pump(backend, client);
                } catch (Exception e) {
                    // closed, or a handshake that failed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tls.close();
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    static void pump(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (Exception e) {
                // one side closed
            }
            try {
                from.close();
                to.close();
            } catch (Exception ignore) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** UseSSL=true to the TLS endpoint, with the client certificate and the given server certificate. */
    static Connection connect(String serverCert) throws SQLException {
        Properties props = new Properties();
        props.setProperty("UseSSL", "true");
        props.setProperty("ConnectOnOpen", "true");
        props.setProperty("Timeout", "10");
        props.setProperty("SSLClientCert", dir.resolve("client.p12").toString());
        props.setProperty("SSLClientCertType", "PFXFILE");
        props.setProperty("SSLClientCertPassword", "secret2");
        props.setProperty("SSLServerCert", serverCert);
        return DriverManager.getConnection("jdbc:mongodb:Server=127.0.0.1;Port=" + tls.getLocalPort() + ";Database=tls", props);
    }

    @Test
    void connectsThroughTlsWithClientAndServerCertificates() throws Exception {
        for (String serverCert : new String[]{dir.resolve("server.pem").toString(), Files.readString(dir.resolve("server.pem")), "*"}) {
            try (Connection conn = connect(serverCert)) {
                conn.unwrap(MongoDBConnection.class).testConnection();
                assertTrue(conn.isValid(5));
            }
        }
    }

    @Test
    void untrustedServerCertificateFails() throws Exception {
        SQLException e = assertThrows(SQLException.class, () -> {
            try (Connection conn = connect(dir.resolve("client.pem").toString())) {
                conn.unwrap(MongoDBConnection.class).testConnection();
            }
        });
        assertTrue(e.getMessage().contains("TLS"), e.getMessage());
    }
}
