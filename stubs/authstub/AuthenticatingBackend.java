/*
 * Test stand-in for MongoDB's own authentication. It is used by the tests only and is not part of
 * the driver: an in-memory mongo-java-server backend that knows one user and password and answers
 *   saslStart/saslContinue  for SCRAM-SHA-1 and SCRAM-SHA-256 (RFC 5802, RFC 7677) and PLAIN,
 *   getnonce/authenticate   for MONGODB-CR,
 *   authenticate            for MONGODB-X509,
 * and refuses every other command (code 13 Unauthorized) on a connection that has not
 * authenticated yet. A wrong user or password answers code 18 "Authentication failed.".
 *
 * Passwords as MongoDB uses them: SCRAM-SHA-1 and MONGODB-CR work from hex md5(user ":mongo:"
 * password); SCRAM-SHA-256 uses the password itself (normalized NFKC, enough of SASLprep for tests).
 * MONGODB-X509: the client certificate is not seen here (TLS, if any, ends in front of the server),
 * so the command is accepted when it names no user or names the configured user.
 */
package authstub;

import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticatingBackend extends MemoryBackend {

    /** One successful authentication: which mechanism, against which database, as whom. */
    public record Login(String mechanism, String database, String user) {}

    private static final Set<String> OPEN_COMMANDS = Set.of("hello", "isMaster", "ismaster",
            "buildInfo", "buildinfo", "ping", "getnonce", "saslStart", "saslContinue", "authenticate");

    private final String user;
    private final String password;
    private final String authDatabase;
    private final Scram sha1;
    private final Scram sha256;
    private final SecureRandom random = new SecureRandom();
    private final Map<Channel, Session> sessions = new ConcurrentHashMap<>();
    private final List<Login> logins = new CopyOnWriteArrayList<>();

    /** A server whose one user may authenticate against any database. */
    public AuthenticatingBackend(String user, String password) {
        this(user, password, null);
    }

    /** A server whose one user exists in {@code authDatabase} only (null: in every database). */
    public AuthenticatingBackend(String user, String password, String authDatabase) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("user and password must not be empty");
        }
        this.user = user;
        this.password = password;
        this.authDatabase = authDatabase;
        this.sha1 = new Scram("SCRAM-SHA-1", "SHA-1", "HmacSHA1", mongoPasswordDigest(user, password), 10000);
        this.sha256 = new Scram("SCRAM-SHA-256", "SHA-256", "HmacSHA256",
                Normalizer.normalize(password, Normalizer.Form.NFKC), 15000);
    }

    /** The successful authentications so far, oldest first. */
    public List<Login> logins() {
        return List.copyOf(logins);
    }

    @Override
    public Document handleCommand(Channel channel, String database, String command, Document query) {
        Session session = sessions.computeIfAbsent(channel, c -> new Session());
        switch (command) {
            case "getnonce":
                session.nonce = HexFormat.of().formatHex(randomBytes(8));
                return ok().append("nonce", session.nonce);
            case "saslStart":
                return saslStart(session, database, query);
            case "saslContinue":
                return saslContinue(session, database, query);
            case "authenticate":
                return authenticate(session, database, query);
            default:
                if (!session.authenticated && !OPEN_COMMANDS.contains(command)) {
                    return error(13, "Unauthorized", "command " + command + " requires authentication");
                }
                return super.handleCommand(channel, database, command, query);
        }
    }

    /** Legacy OP_QUERY on a collection (not a command). */
    @Override
    public QueryResult handleQuery(MongoQuery query) {
        Session session = sessions.get(query.getChannel());
        if (session == null || !session.authenticated) {
            throw new MongoServerError(13, "Unauthorized", "command find requires authentication");
        }
        return super.handleQuery(query);
    }

    @Override
    public void handleClose(Channel channel) {
        sessions.remove(channel);
        super.handleClose(channel);
    }

    // ---- saslStart / saslContinue ----

    private Document saslStart(Session session, String database, Document query) {
        session.conversation = null;
        Object mechanism = query.get("mechanism");
        byte[] payload = bytes(query.get("payload"));
        if (payload == null) {
            return error(17, "ProtocolError", "saslStart needs a payload (binary, or base64 string)");
        }
        int conversationId = ++session.lastConversationId;
        if ("PLAIN".equals(mechanism)) {
            // authzid NUL authcid NUL passwd (RFC 4616)
            String[] parts = new String(payload, StandardCharsets.UTF_8).split("\u0000", -1);
            if (parts.length != 3 || !(parts[0].isEmpty() || parts[0].equals(parts[1]))
                    || !knownUser(parts[1], database) || !password.equals(parts[2])) {
                return authenticationFailed();
            }
            succeeded(session, "PLAIN", database);
            return saslReply(query, conversationId, true, new byte[0]);
        }
        Scram scram = "SCRAM-SHA-1".equals(mechanism) ? sha1 : "SCRAM-SHA-256".equals(mechanism) ? sha256 : null;
        if (scram == null) {
            return error(2, "BadValue", "Received authentication for mechanism " + mechanism
                    + " which is unknown or not enabled");
        }
        // client-first-message = gs2-header client-first-message-bare; gs2-header = cbind-flag "," [authzid] ","
        String clientFirst = new String(payload, StandardCharsets.UTF_8);
        int second = clientFirst.indexOf(',', clientFirst.indexOf(',') + 1);
        if (!(clientFirst.startsWith("n,") || clientFirst.startsWith("y,")) || second < 0) {
            return error(17, "ProtocolError", "Invalid SCRAM client first message");
        }
        String gs2Header = clientFirst.substring(0, second + 1);
        String clientFirstBare = clientFirst.substring(second + 1);
        Map<String, String> attributes = attributes(clientFirstBare);
        String name = attributes.get("n");
        String clientNonce = attributes.get("r");
        if (name == null || clientNonce == null) {
            return error(17, "ProtocolError", "Invalid SCRAM client first message");
        }
        if (!knownUser(name.replace("=2C", ",").replace("=3D", "="), database)) {
            return authenticationFailed();
        }
        Conversation conversation = new Conversation();
        conversation.scram = scram;
        conversation.id = conversationId;
        conversation.gs2Header = gs2Header;
        conversation.clientFirstBare = clientFirstBare;
        conversation.nonce = clientNonce + Base64.getEncoder().encodeToString(randomBytes(24));
        conversation.serverFirst = "r=" + conversation.nonce + ",s="
                + Base64.getEncoder().encodeToString(scram.salt) + ",i=" + scram.iterations;
        Object options = query.get("options");
        conversation.skipEmptyExchange = options instanceof Document
                && Boolean.TRUE.equals(((Document) options).get("skipEmptyExchange"));
        session.conversation = conversation;
        return saslReply(query, conversationId, false, conversation.serverFirst.getBytes(StandardCharsets.UTF_8));
    }

    private Document saslContinue(Session session, String database, Document query) {
        Conversation conversation = session.conversation;
        Object id = query.get("conversationId");
        if (conversation == null || !(id instanceof Number) || ((Number) id).intValue() != conversation.id) {
            return error(17, "ProtocolError", "No SASL session state found");
        }
        byte[] payload = bytes(query.get("payload"));
        if (payload == null) {
            return error(17, "ProtocolError", "saslContinue needs a payload (binary, or base64 string)");
        }
        if (conversation.proofVerified) {
            // the client's empty last message, answered with done
            session.conversation = null;
            succeeded(session, conversation.scram.mechanism, database);
            return saslReply(query, conversation.id, true, new byte[0]);
        }
        // client-final-message = "c=" base64(gs2-header) ",r=" nonce ["," extensions] ",p=" proof
        String clientFinal = new String(payload, StandardCharsets.UTF_8);
        int proofAt = clientFinal.lastIndexOf(",p=");
        if (proofAt < 0) {
            session.conversation = null;
            return error(17, "ProtocolError", "Invalid SCRAM client final message");
        }
        String withoutProof = clientFinal.substring(0, proofAt);
        Map<String, String> attributes = attributes(withoutProof);
        String expectedBinding = Base64.getEncoder()
                .encodeToString(conversation.gs2Header.getBytes(StandardCharsets.UTF_8));
        if (!expectedBinding.equals(attributes.get("c")) || !conversation.nonce.equals(attributes.get("r"))) {
            session.conversation = null;
            return authenticationFailed();
        }
        byte[] proof;
        try {
            proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
        } catch (IllegalArgumentException e) {
            session.conversation = null;
            return error(17, "ProtocolError", "Invalid SCRAM proof");
        }
        Scram scram = conversation.scram;
        byte[] authMessage = (conversation.clientFirstBare + "," + conversation.serverFirst + "," + withoutProof)
                .getBytes(StandardCharsets.UTF_8);
        // ClientKey = ClientProof XOR HMAC(StoredKey, AuthMessage); valid when H(ClientKey) == StoredKey
        byte[] clientKey = xor(proof, scram.hmac(scram.storedKey, authMessage));
        if (proof.length != scram.storedKey.length || !MessageDigest.isEqual(scram.hash(clientKey), scram.storedKey)) {
            session.conversation = null;
            return authenticationFailed();
        }
        byte[] serverSignature = scram.hmac(scram.serverKey, authMessage);
        byte[] serverFinal = ("v=" + Base64.getEncoder().encodeToString(serverSignature))
                .getBytes(StandardCharsets.UTF_8);
        if (conversation.skipEmptyExchange) {
            session.conversation = null;
            succeeded(session, scram.mechanism, database);
            return saslReply(query, conversation.id, true, serverFinal);
        }
        conversation.proofVerified = true;
        return saslReply(query, conversation.id, false, serverFinal);
    }

    // ---- authenticate: MONGODB-CR and MONGODB-X509 ----

    private Document authenticate(Session session, String database, Document query) {
        Object mechanism = query.get("mechanism");
        if ("MONGODB-X509".equals(mechanism)) {
            Object name = query.get("user");
            if (name != null && !user.equals(name)) {
                return authenticationFailed();
            }
            succeeded(session, "MONGODB-X509", database);
            return ok().append("dbname", database).append("user", user);
        }
        if (mechanism != null && !"MONGODB-CR".equals(mechanism)) {
            return error(2, "BadValue", "Unsupported mechanism for the authenticate command: " + mechanism);
        }
        String nonce = session.nonce;
        session.nonce = null;
        Object name = query.get("user");
        Object givenNonce = query.get("nonce");
        Object key = query.get("key");
        if (nonce == null || !nonce.equals(givenNonce) || !(name instanceof String)
                || !knownUser((String) name, database)) {
            return authenticationFailed();
        }
        String expected = md5Hex(nonce + user + mongoPasswordDigest(user, password));
        if (!expected.equals(key)) {
            return authenticationFailed();
        }
        succeeded(session, "MONGODB-CR", database);
        return ok().append("dbname", database).append("user", user);
    }

    // ---- helpers ----

    private boolean knownUser(String name, String database) {
        return user.equals(name) && (authDatabase == null || authDatabase.equals(database));
    }

    private void succeeded(Session session, String mechanism, String database) {
        session.authenticated = true;
        logins.add(new Login(mechanism, database, user));
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static Document saslReply(Document request, int conversationId, boolean done, byte[] payload) {
        Object answer = request.get("payload") instanceof String
                ? Base64.getEncoder().encodeToString(payload) : new BinData(payload);
        return new Document("conversationId", conversationId).append("done", done)
                .append("payload", answer).append("ok", 1.0);
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }

    private static Document authenticationFailed() {
        return error(18, "AuthenticationFailed", "Authentication failed.");
    }

    private static Document error(int code, String codeName, String message) {
        return new Document("ok", 0.0).append("errmsg", message).append("code", code).append("codeName", codeName);
    }

    private static byte[] bytes(Object value) {
        if (value instanceof BinData) {
            return ((BinData) value).getData();
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof String) {
            // as MongoDB does: a string payload is base64 (and the answer is then one too)
            try {
                return Base64.getDecoder().decode((String) value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /** "k=v,k=v" (values may hold '='). */
    private static Map<String, String> attributes(String message) {
        Map<String, String> result = new java.util.HashMap<>();
        for (String part : message.split(",")) {
            if (part.length() >= 2 && part.charAt(1) == '=') {
                result.putIfAbsent(part.substring(0, 1), part.substring(2));
            }
        }
        return result;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    static String mongoPasswordDigest(String user, String password) {
        return md5Hex(user + ":mongo:" + password);
    }

    static String md5Hex(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored credential of one SCRAM mechanism (RFC 5802 section 3). */
    private final class Scram {
        final String mechanism;
        final String digest;
        final String hmac;
        final byte[] salt = randomBytes(16);
        final int iterations;
        final byte[] storedKey;
        final byte[] serverKey;

        Scram(String mechanism, String digest, String hmac, String password, int iterations) {
            this.mechanism = mechanism;
            this.digest = digest;
            this.hmac = hmac;
            this.iterations = iterations;
            byte[] salted = hi(password.getBytes(StandardCharsets.UTF_8));
            this.storedKey = hash(hmac(salted, "Client Key".getBytes(StandardCharsets.UTF_8)));
            this.serverKey = hmac(salted, "Server Key".getBytes(StandardCharsets.UTF_8));
        }

        /** Hi(str, salt, i): PBKDF2 with HMAC as the PRF and one block of output. */
        private byte[] hi(byte[] password) {
            byte[] u = hmac(password, concat(salt, new byte[] {0, 0, 0, 1}));
            byte[] result = u.clone();
            for (int i = 1; i < iterations; i++) {
                u = hmac(password, u);
                for (int j = 0; j < result.length; j++) {
                    result[j] ^= u[j];
                }
            }
            return result;
        }

        byte[] hmac(byte[] key, byte[] data) {
            try {
                Mac mac = Mac.getInstance(hmac);
                mac.init(new SecretKeySpec(key, hmac));
                return mac.doFinal(data);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] hash(byte[] data) {
            try {
                return MessageDigest.getInstance(digest).digest(data);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private byte[] concat(byte[] a, byte[] b) {
            byte[] r = new byte[a.length + b.length];
            System.arraycopy(a, 0, r, 0, a.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }
    }

    private static final class Conversation {
        Scram scram;
        int id;
        String gs2Header;
        String clientFirstBare;
        String serverFirst;
        String nonce;
        boolean skipEmptyExchange;
        boolean proofVerified;
    }

    private static final class Session {
        volatile boolean authenticated;
        volatile String nonce;
        volatile Conversation conversation;
        int lastConversationId;
    }
}
