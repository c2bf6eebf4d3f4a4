package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * UseSSL=true: a test-side TLS endpoint (key pairs made here with keytool) that requires a client
 * certificate and forwards the bytes to the in-process server.
 */
class MongoTlsTest {
    @TempDir
    static Path dir;
    private static MongoServer server;
    private static SSLServerSocket tls;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        int mongoPort = server.bind().getPort();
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
            trusted.setCertificateEntry("client", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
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
        server.shutdownNow();
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    private static void pump(Socket from, Socket to) {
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

    private static ConnectionConfig config(Map<String, String> extra) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("server", "127.0.0.1");
        props.put("port", tls.getLocalPort() + "");
        props.put("database", "test");
        props.put("usessl", "true");
        extra.forEach((k, v) -> props.put(k.toLowerCase(), v));
        return ConnectionConfig.fromProperties(new ConnectionSettings2() {
            @Override
            public String getProperty(String name) {
                return props.get(name.toLowerCase());
            }
        });
    }

    private static Map<String, String> clientCert() {
        Map<String, String> props = new HashMap<String, String>();
        props.put("SSLClientCert", dir.resolve("client.p12").toString());
        props.put("SSLClientCertType", "PFXFILE");
        props.put("SSLClientCertPassword", "secret2");
        return props;
    }

    @Test
    void connectsThroughTlsWithClientAndServerCertificates() throws Exception {
        for (String serverCert : new String[]{dir.resolve("server.pem").toString(), Files.readString(dir.resolve("server.pem")), "*"}) {
            Map<String, String> props = clientCert();
            props.put("SSLServerCert", serverCert);
            ConnectionConfig cfg = config(props);
            MongoConnection2 conn = new MongoConnection2(null, null, cfg, "tls");
            conn.open();
            try {
                MongoMessageWriter isMaster = new MongoMessageWriter(cfg);
                isMaster.writeQueryDatabase("admin");
                isMaster.writeIsMaster();
                isMaster.finishMessage();
                QueryResult result = new ReplyReader(conn).executeStreaming(isMaster);
                assertEquals(Boolean.TRUE, result.getDocuments().get(0).getChildByName("ismaster").value);
            } finally {
                conn.close();
            }
        }
    }

    @Test
    void untrustedServerCertificateFails() throws Exception {
        Map<String, String> props = clientCert();
        props.put("SSLServerCert", dir.resolve("client.pem").toString());
        MongoConnection2 conn = new MongoConnection2(null, null, config(props), "tls");
        DriverException e = assertThrows(DriverException.class, conn::open);
        assertTrue(e.getMessage().contains("TLS"), e.getMessage());
    }
}
