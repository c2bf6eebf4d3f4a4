package AlvaTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One socket to one MongoDB server. A reader thread hands every received byte to the reply
 * router (getLastStatus), which passes each reply to the buffer registered for its request id.
 */
class MongoConnection2 implements ChunkContext {
    private final ConnectionSettings2 context;
    private final Connection4 logger;
    private final ConnectionConfig settings;
    private final String url;
    private final ResponseStreamDecoder lastStatus = new ResponseStreamDecoder();
    private final Object sendLock = new Object();
    private int requestId = 0;
    private Socket socket;
    private OutputStream output;
    private Thread reader;
    private volatile boolean open = false;
    private final Set<String> authenticatedDatabases = new HashSet<String>();

    public MongoConnection2(ConnectionSettings2 context, Connection4 logger, ConnectionConfig settings, String url) {
        this.context = context;
        this.logger = logger;
        this.settings = settings;
        this.url = url;
    }

    public void open() throws DriverException {
        if (this.open) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(this.settings.server, this.settings.port), this.settings.timeout * 1000);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
            throw ErrorMessages.newErrorWithCause(e, "Failed to connect to {0}:{1}, {2}.", this.settings.server, this.settings.port + "", e.toString());
        }
        if (this.settings.useSsl) {
            try {
                s = startTls(s);
            } catch (Exception e) {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
                throw ErrorMessages.newErrorWithCause(e, "Failed to negotiate TLS with {0}:{1}, {2}.", this.settings.server, this.settings.port + "", e.toString());
            }
        }
        try {
            this.output = s.getOutputStream();
            final InputStream input = s.getInputStream();
            this.socket = s;
            this.open = true;
            this.reader = ThreadPool.INSTANCE.newThread(() -> readReplies(input), "mongodb-reader-" + this.settings.server + ":" + this.settings.port);
            this.reader.setDaemon(true);
            this.reader.start();
        } catch (IOException e) {
            close();
            throw ErrorMessages.newErrorWithCause(e, "The connection fails.");
        }
        logMessage(ErrorMessages.format("The connection is opened."), 3);
    }

    public boolean isOpen() {
        return this.open;
    }

    public void close() {
        this.open = false;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ignore) {
            }
            this.socket = null;
        }
    }

    public int nextRequestId() {
        synchronized (this.sendLock) {
            return ++this.requestId;
        }
    }

    public void sendBytes(byte[] data) throws DriverException {
        if (!this.open) {
            throw ErrorMessages.newError("The connection is not opened.");
        }
        try {
            synchronized (this.sendLock) {
                this.output.write(data);
                this.output.flush();
            }
        } catch (IOException e) {
            close();
            throw ErrorMessages.newErrorWithCause(e, "Sending message fails.");
        }
    }

    public ResponseStreamDecoder getLastStatus() {
        return this.lastStatus;
    }

    public ConnectionConfig getSettings() {
        return this.settings;
    }

    public void logMessage(String message, int level) {
        if (this.logger != null) {
            this.logger.log(level, Messages.CONNECTION_CATEGORY, message);
        }
    }

    /**
     * Wraps the connected socket in TLS. SSLServerCert "*" accepts any server certificate; a PEM
     * text or a certificate file trusts those certificates only; empty uses the JDK's trust store
     * and checks the host name. SSLClientCert is read as SSLClientCertType says.
     */
    private Socket startTls(Socket plain) throws Exception {
        TrustManager[] trust = null;
        String serverCert = this.settings.sslServerCert;
        if ("*".equals(serverCert)) {
            trust = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        } else if (!StringUtils.isBlank(serverCert)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            int i = 0;
            for (Certificate cert : readCertificates(serverCert)) {
                store.setCertificateEntry("server" + (i++), cert);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            trust = tmf.getTrustManagers();
        }
        KeyManagerFactory kmf = null;
        if (!StringUtils.isBlank(this.settings.sslClientCert)) {
            char[] password = this.settings.sslClientCertPassword == null ? new char[0] : this.settings.sslClientCertPassword.toCharArray();
            KeyStore keys = loadClientStore(password);
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf == null ? null : kmf.getKeyManagers(), trust, null);
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, this.settings.server, this.settings.port, true);
        if (!StringUtils.isBlank(this.settings.sslEnabledProtocols)) {
            tls.setEnabledProtocols(StringUtils.splitAndTrim(this.settings.sslEnabledProtocols, true, ","));
        }
        if (StringUtils.isBlank(serverCert)) {
            SSLParameters params = tls.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(params);
        }
        tls.startHandshake();
        return tls;
    }

    private static Collection<? extends Certificate> readCertificates(String value) throws Exception {
        byte[] data = new java.io.File(value).isFile() ? java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(value)) : StringUtils.toBytes(value);
        return CertificateFactory.getInstance("X.509").generateCertificates(new java.io.ByteArrayInputStream(data));
    }

    /**
     * PFXFILE/PFXBLOB and JKSFILE/JKSBLOB are key stores (a blob in base64); PEMKEY_FILE/PEMKEY_BLOB
     * hold a PKCS#8 private key and its certificates. SSLClientCertSubject ("*" or empty: the first)
     * picks the key entry.
     */
    private KeyStore loadClientStore(char[] password) throws Exception {
        String cert = this.settings.sslClientCert;
        int type = this.settings.sslClientCertType;
        KeyStore loaded;
        if (type >= 2 && type <= 5) {
            loaded = KeyStore.getInstance(type <= 3 ? "PKCS12" : "JKS");
            byte[] data = type % 2 == 0 ? java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(cert)) : java.util.Base64.getMimeDecoder().decode(cert);
            loaded.load(new java.io.ByteArrayInputStream(data), password);
        } else if (type == 6 || type == 7) {
            String pem = type == 6 ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(cert)), java.nio.charset.StandardCharsets.UTF_8) : cert;
            int begin = pem.indexOf("-----BEGIN PRIVATE KEY-----");
            int end = pem.indexOf("-----END PRIVATE KEY-----");
            if (begin < 0 || end < 0) {
                throw ErrorMessages.newError("The SSL client certificate has no PKCS#8 private key.");
            }
            byte[] der = java.util.Base64.getMimeDecoder().decode(pem.substring(begin + 27, end));
            Certificate[] chain = readCertificates(pem).toArray(new Certificate[0]);
            java.security.PrivateKey key = java.security.KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm()).generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(der));
            loaded = KeyStore.getInstance("PKCS12");
            loaded.load(null, null);
            loaded.setKeyEntry("client", key, password, chain);
        } else {
            throw ErrorMessages.newError("The SSL client certificate type {0} is not supported.", this.settings.sslClientCertType + "");
        }
        String subject = this.settings.sslClientCertSubject;
        KeyStore chosen = KeyStore.getInstance("PKCS12");
        chosen.load(null, null);
        for (java.util.Enumeration<String> aliases = loaded.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            Certificate c = loaded.getCertificate(alias);
            if (loaded.isKeyEntry(alias) && (StringUtils.isBlank(subject) || "*".equals(subject)
                    || (c instanceof X509Certificate && ((X509Certificate) c).getSubjectX500Principal().getName().toLowerCase().contains(subject.replace(", ", ",").toLowerCase())))) {
                chosen.setKeyEntry(alias, loaded.getKey(alias, password), password, loaded.getCertificateChain(alias));
                return chosen;
            }
        }
        throw ErrorMessages.newError("No SSL client certificate matches the subject '{0}'.", subject);
    }

    private void readReplies(InputStream input) {
        byte[] buffer = new byte[0x4000];
        try {
            int count;
            while (this.open && (count = input.read(buffer)) > 0) {
                this.lastStatus.consume(buffer, 0, count);
            }
        } catch (Exception e) {
            if (this.open) {
                logMessage(ErrorMessages.format("Fast Response Handler Err: {0}.", e.toString()), 1);
            }
        }
        close();
    }

    /** Logs the header of a query reply (verbosity 3 and up). */
    public void logQueryResponse(int requestId, int responseTo, long cursorId, int numberReturned) {
        logMessage(ErrorMessages.format("Reply {0} to request {1}: cursor {2}, {3} documents.", requestId + "", responseTo + "", cursorId + "", numberReturned + ""), 3);
    }

    /** The JDBC connection this wire connection serves. */
    public ConnectionSettings2 getContext() {
        return this.context;
    }

    /**
     * Logs in once per authentication database with the configured AuthScheme. AuthDatabase, when
     * set, is used instead of db.
     */
    public void authenticate(String db) throws DriverException {
        String authDb = StringUtils.isNullOrEmpty(this.settings.authDatabase) ? db : this.settings.authDatabase;
        if (StringUtils.isNullOrEmpty(authDb)) {
            authDb = MongoProtocol.ADMIN_DB;
        }
        synchronized (this.authenticatedDatabases) {
            if (this.authenticatedDatabases.contains(authDb)) {
                return;
            }
            StringBuilder error = new StringBuilder();
            if (!SaslMechanism.create(this, this.settings.authScheme).processStep(authDb, error)) {
                throw ErrorMessages.newError("{0}", error.length() > 0 ? error.toString() : ErrorMessages.format("Authentication failed."));
            }
            this.authenticatedDatabases.add(authDb);
        }
    }
}
