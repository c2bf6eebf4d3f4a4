/*
 * Base of the SASL-style authentication mechanisms used over a MongoDB connection. create maps a
 * mechanism name to one implementation, and each subclass advances its exchange through
 * processStep. The static helpers build the saslStart and saslContinue command documents that the
 * subclasses send. The user and password are read from the connection settings once, at
 * construction, so later settings changes do not reach an existing mechanism.
 */
package AlvaTia;

abstract class SaslMechanism {
    /**
     * A PathNode over MongoProtocol.ERROR_FIELDS, built once and shared by all subclasses.
     */
    protected final static PathNode defaultPolicy =
            PathNode.fromPaths(MongoProtocol.ERROR_FIELDS, MongoProtocol.ERROR_FIELDS);
    protected final MongoConnection2 connection;
    protected final String user;
    protected final String password;

    protected SaslMechanism(MongoConnection2 connection) {
        this.connection = connection;
        this.user = connection.getSettings().user;
        this.password = connection.getSettings().password;
    }

    public abstract boolean processStep(String stepId, StringBuilder saslId);

    static SaslMechanism create(MongoConnection2 conn, String name) {
        SaslMechanism result = null;
        // SCRAM-SHA-1 and SCRAM-SHA-256 share one class, which receives the name to tell them
        // apart.
        if (StringUtils.equalsIgnoreCase("PLAIN", name))
            result = new PlainAuthenticator(conn);
        else if (StringUtils.equalsIgnoreCase("SCRAM-SHA-1", name)
                || StringUtils.equalsIgnoreCase("SCRAM-SHA-256", name))
            result = new ScramAuthenticator(conn, name);
        else if (StringUtils.equalsIgnoreCase("MONGODB-CR", name))
            result = new NonceAuthenticator(conn);
        else if (StringUtils.equalsIgnoreCase("GSSAPI", name))
            result = new SaslGssapiAuthenticator(conn);
        else if (StringUtils.equalsIgnoreCase("X509", name))
            result = new MongoX509Authenticator(conn);
        else {
            // NONE picks SCRAM-SHA-1 when a user or password is configured, and
            // NonceAuthenticator, the class used for MONGODB-CR, otherwise; every unrecognized
            // name also falls back to NonceAuthenticator.
            if (StringUtils.equalsIgnoreCase("NONE", name)) {
                if (!StringUtils.isNullOrEmpty(conn.getSettings().user)
                        || !StringUtils.isNullOrEmpty(conn.getSettings().password)) {
                    result = new ScramAuthenticator(conn, "SCRAM-SHA-1");
                } else result = new NonceAuthenticator(conn);
            } else {
                result = new NonceAuthenticator(conn);
            }
        }
        return result;
    }

    /**
     * Accepts either an Integer or a Double column value: Integer 1 or Double 1.0 gives true,
     * other numbers give false, and an object of any other type fails the Double cast.
     */
    static boolean readBoolean(PagedResultSet rs, int columnIndex) throws DriverException {
        int value = 0;
        if (rs.getObject(columnIndex) instanceof Integer) {
            value = (Integer) rs.getObject(columnIndex);
        } else if ((Double) rs.getObject(columnIndex) == 1.0) {
            value = 1;
        }
        return (value == 1);
    }

    protected static byte[] buildStartCommand(String mechanism, byte[] payload) {
        return buildStartCommand(mechanism, payload, null);
    }

    protected static byte[] buildStartCommand(String mechanism, byte[] payload, String schema) {
        BsonWriter codec = new BsonWriter(null);
        codec.startDocument();
        // Builds {saslStart: 1, mechanism, payload, optional $db}; per BSON, 16 is int32, 2 is
        // string and 5 is binary, and numeric values are handed to the writer as decimal text.
        codec.startElement("saslStart", 16);
        codec.writeCString("1");
        codec.endElement();
        codec.startElement("mechanism", 2);
        codec.writeCString(mechanism);
        codec.endElement();
        codec.startElement("payload", 5);
        codec.setValue(payload);
        codec.endElement();
        // $db is added only when a schema is given; the two-argument overloads pass null.
        if (schema != null) {
            codec.startElement("$db", 2);
            codec.writeCString(schema);
            codec.endElement();
        }
        codec.closeElement();
        return codec.toByteArray();
    }

    protected static byte[] buildContinueCommand(int conversationId, byte[] payload)
            throws DriverException {
        return buildContinueCommand(conversationId, payload, null);
    }

    protected static byte[] buildContinueCommand(int conversationId, byte[] payload, String schema)
            throws DriverException {
        BsonWriter codec = new BsonWriter(null);
        codec.startDocument();
        codec.startElement("saslContinue", 16);
        codec.writeCString("1");
        codec.endElement();
        // conversationId is the id from the server's saslStart reply, which ties each continuation
        // to that conversation.
        codec.startElement("conversationId", 16);
        codec.writeCString(conversationId + "");
        codec.endElement();
        codec.startElement("payload", 5);
        codec.setValue(payload);
        codec.endElement();
        if (schema != null) {
            codec.startElement("$db", 2);
            codec.writeCString(schema);
            codec.endElement();
        }
        codec.closeElement();
        return codec.toByteArray();
    }
}
