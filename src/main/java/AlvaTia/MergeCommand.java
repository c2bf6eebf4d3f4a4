package AlvaTia;

/**
 * Builds the findAndModify command of an UPDATE written with UpdateScheme=Merge: the WHERE as
 * the query and the SET columns as a $set of their dotted paths.
 */
final class MergeCommand extends AbstractCommandBuilder {
    public MergeCommand(ConnectionSettings2 session, ConnectionConfig config) {
        super(session, config, new StringBuilder());
    }

    @Override
    protected byte[] getBody() throws Exception {
        BsonWriter buf = new BsonWriter(this);
        buf.startDocument();
        buf.startElement("findAndModify", 2);
        buf.writeCString(session.getName());
        buf.endElement();
        buf.startElement("query", 3);
        if (hint != null) {
            writeExpression(buf, hint);
        }
        buf.endElement();
        buf.startElement("update", 3);
        writeSetUpdate(buf, updates);
        buf.endElement();
        writeDatabase(buf);
        buf.closeElement();
        return buf.toByteArray();
    }
}
