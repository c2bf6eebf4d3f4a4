package AlvaTia;

/**
 * Runs REPLACE INTO table (columns) VALUES (values): one update command whose update replaces the
 * document with the row's _id by the row's values, adding it when there is none (upsert). The result
 * is the count of documents replaced or added.
 */
final class ReplaceDocumentOperation extends AbstractOperation {
    public ReplaceDocumentOperation(ConnectionSettings2 settings, MongoConnection2 connection, ReplaceCommand statement, ExecuteOptions options) {
        super(settings, connection, statement, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ReplacementBuilder command = new ReplacementBuilder(this.session, this.config);
        command.initFrom(this.node);
        AuthRequest request = new AuthRequest(this.collection, MongoProtocol.COMMAND_COLLECTION, this.config.readPreference);
        request.limit = -1;
        request.filter = command.getBody();
        request.projection = command.getFallbackBody();
        String[] fields = AbstractMetaQuery.WRITE_ERROR_FIELDS;
        PagedResultSet reply = new PagedResultSet(this.connection, request, new ResponseDecoder(this.config, PathNode.fromPaths(fields, fields)));
        int replaced = 0;
        try {
            if (reply.nextRow()) {
                if (reply.getObject(4) != null) {
                    throw ErrorMessages.newError("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".", reply.getObject(2), reply.getObject(3), reply.getObject(4));
                }
                Object n = reply.getObject(1);
                replaced = n == null ? 0 : (int) StringUtils.parseDouble(n.toString(), 0);
            }
        } finally {
            reply.close();
        }
        return new SuccessResult(replaced);
    }

    /** The update command: q is the row's _id, u the row as the whole new document, upsert true. */
    private static final class ReplacementBuilder extends AbstractCommandBuilder {
        ReplacementBuilder(ConnectionSettings2 session, ConnectionConfig config) {
            super(session, config, new StringBuilder());
        }

        @Override
        protected byte[] getBody() throws Exception {
            Column id = null;
            DocumentBuilder document = new DocumentBuilder();
            document.name = "u";
            document.type = 3;
            for (Column col : this.updates) {
                if (!col.getAssignment().hasValue()) {
                    continue;
                }
                if (StringUtils.equalsIgnoreCase("_id", col.getName())) {
                    id = col;
                }
                appendUpdateField(document, col, col.getAssignment().getValue());
            }
            if (id == null) {
                throw ErrorMessages.newError("REPLACE needs the _id of the document to replace.");
            }
            BsonWriter buf = new BsonWriter(this);
            buf.startDocument();
            buf.startElement("update", 2);
            buf.writeCString(this.session.getName());
            buf.endElement();
            buf.startElement("updates", 4);
            buf.startElement("0", 3);
            buf.startElement("q", 3);
            writeExpression(buf, new ComparisonFilter(new ColumnReference("_id"), ComparisonOp.EQUAL, id.getAssignment()));
            buf.endElement();
            QueryTranslator.writeNode(document, buf);
            buf.startElement("upsert", 8);
            buf.writeCString("true");
            buf.endElement();
            buf.endElement();
            buf.endElement();
            if (this.config.writeConcern > 0) {
                writeWriteConcern(buf, this.config.writeConcern, this.config.writeConcernJournaled.booleanValue(), this.config.writeConcernTimeout);
            }
            writeDatabase(buf);
            buf.closeElement();
            return buf.toByteArray();
        }
    }
}
