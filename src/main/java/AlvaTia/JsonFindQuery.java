/*
 * Builds the BSON request bodies for a find whose filter and projection come from a
 * ProjectionExpression's JSON text. getBody parses the start marker as the filter and, depending
 * on the protocol version, wraps it either in a find command document or in a $query document. The
 * command form takes the collection from the first name and adds the database. Both forms then add
 * any read preference. getFallbackBody encodes the projection text as a plain document. Any other
 * source type, or JSON that fails to parse, yields EMPTY_BODY; parse errors go to errorListener
 * with 0 as second argument when a listener is set.
 */
package AlvaTia;

final class JsonFindQuery
extends AbstractCommandBuilder {
    private NameList jsonSource;
    private final WarningListener errorListener;

    public JsonFindQuery(ConnectionSettings2 connectionSettings, ConnectionConfig connectionConfig, WarningListener errorListener, NameList jsonSource) {
        super(connectionSettings, connectionConfig, new StringBuilder());
        this.errorListener = errorListener;
        this.jsonSource = jsonSource;
    }

    @Override
    protected byte[] getBody() throws Exception {
        if (!(this.jsonSource instanceof ProjectionExpression)) {
            return EMPTY_BODY;
        }
        ProjectionExpression projectionExpression = (ProjectionExpression)this.jsonSource;
        DocumentBuilder documentBuilder = null;
        try {
            // A parse failure leaves documentBuilder null, which the check below turns into
            // EMPTY_BODY.
            documentBuilder = DocumentBuilder.parse(projectionExpression.getStartMarker());
        }
        catch (Exception exception) {
            if (this.errorListener != null) {
                String message = ErrorMessages.format("Unable to parse the json input, {0}, {1}.", projectionExpression.getStartMarker(), StringUtils.messageOf(exception));
                this.errorListener.onMessage(message, 0);
            }
        }
        if (null == documentBuilder) {
            return EMPTY_BODY;
        }
        BsonWriter bsonWriter = new BsonWriter(null);
        bsonWriter.startDocument();
        // Servers with the find command get a command document, older ones a $query wrapper.
        if (this.config.protocolVersion.supportsFindCommand()) {
            bsonWriter.startElement("find", 2);
            bsonWriter.setValue(projectionExpression.getNames().get(0));
            bsonWriter.endElement();
            bsonWriter.startElement("filter", 3);
            new DocumentEncoder(bsonWriter).write(documentBuilder);
            bsonWriter.endElement();
            // Only the command form carries the database; the $query form does not.
            this.writeDatabase(bsonWriter);
        } else {
            bsonWriter.startElement("$query", 3);
            new DocumentEncoder(bsonWriter).write(documentBuilder);
            bsonWriter.endElement();
        }
        // The read preference and its tags are written in both forms, but only when a preference
        // string is set.
        if (!StringUtils.isNullOrEmpty(this.config.readPreference)) {
            this.writeReadPreference(bsonWriter, this.config.readPreference, this.config.readPreferenceTags);
        }
        bsonWriter.closeElement();
        return bsonWriter.toByteArray();
    }

    @Override
    protected byte[] getFallbackBody() {
        if (!(this.jsonSource instanceof ProjectionExpression)) {
            return EMPTY_BODY;
        }
        ProjectionExpression projectionExpression = (ProjectionExpression)this.jsonSource;
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = DocumentBuilder.parse(projectionExpression.getProjectionText());
        }
        catch (Exception exception) {
            if (this.errorListener != null) {
                String message = ErrorMessages.format("Unable to parse the json input, {0}, {1}.", projectionExpression.getProjectionText(), StringUtils.messageOf(exception));
                this.errorListener.onMessage(message, 0);
            }
        }
        // Unlike getBody, the projection is encoded on its own, with no command or $query wrapper
        // and no read preference.
        if (documentBuilder != null) {
            DocumentEncoder documentEncoder = new DocumentEncoder();
            documentEncoder.write(documentBuilder);
            return (byte[])documentEncoder.getResult();
        }
        return EMPTY_BODY;
    }
}
