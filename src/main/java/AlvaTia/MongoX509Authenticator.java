/*
 * Runs a single-step X.509 authentication for a database. processStep sends a BSON command
 * document from buildCommand to the command collection through a paged result set and reads the
 * reply's first row. Success depends only on the boolean in column 0; otherwise an error message
 * is built from columns 1 and 2.
 */
package AlvaTia;

class MongoX509Authenticator extends SaslMechanism {

    private static String AUTHENTICATE_KEY = "authenticate";
    private static String USER_KEY = "user";

    private static String MECHANISM_KEY = "mechanism";
    private static String MECHANISM_X509 = "MONGODB-X509";

    public MongoX509Authenticator(MongoConnection2 connection) {
        super(connection);
    }

    @Override
    public boolean processStep(String databaseName, StringBuilder errorMessage) {
        boolean result = false;

        try {
            // Send query to the server
            AuthRequest query = new AuthRequest(databaseName, MongoProtocol.COMMAND_COLLECTION, connection.getSettings().readPreference);
            // A negative limit asks for a single reply batch, since only one result row is read.
            query.limit = -1;
            query.filter = buildCommand(databaseName);

            PagedResultSet queryResult = new PagedResultSet(connection, query, new ResponseDecoder(connection.getSettings(), MongoX509Authenticator.defaultPolicy));
            queryResult.nextRow();

            // When column 0 is false, columns 1 and 2 are formatted into the caller's error buffer
            // and the method returns false.
            if (readBoolean(queryResult, 0)) {
                result = true;
            } else {
                errorMessage.append(ErrorMessages.format("Authentication failed, {0}, {1}.", queryResult.getObject(1), queryResult.getObject(2)));
                result = false;
            }

            // Any exception from building, sending or reading adds its message to errorMessage and
            // leaves the result false.
            queryResult.close();
        } catch (Exception ex) {
            // Add exception from Query constructor or Execute method
            errorMessage.append(StringUtils.errorMessage(ex));
        }

        return result;
    }

     /**
     * Builds the X.509 authenticate command document.
     *
     * @return byte[] byte array containing the authenticate command.
     */
    private byte[] buildCommand(String database) {
        // Create request
        BsonWriter writer = new BsonWriter(null);

        writer.startDocument();

        writer.startElement(AUTHENTICATE_KEY, 1);
        writer.writeCString("1");
        writer.endElement();

        writer.startElement(MECHANISM_KEY, 2);
        writer.writeCString(MECHANISM_X509);
        writer.endElement();

        // The target database is written into the command as "$db" only when the protocol version
        // uses OP_MSG; otherwise the database travels with the request.
        if (connection.getSettings().protocolVersion.usesOpMsg()) {
            writer.startElement("$db", 2);
            writer.writeCString(database);
            writer.endElement();
        }

        writer.closeElement();

        return writer.toByteArray();
    }
}
