package AlvaTia;

import java.io.ByteArrayOutputStream;

/**
 * Builds one wire message. writeQueryDatabase / writeQuery start an OP_QUERY, beginCommand an
 * OP_MSG (whose command document carries $db), writeOpGetMore an OP_GET_MORE; the write methods
 * then add the documents and finishMessage sets the length. ReplyReader stamps the request id.
 */
class MongoMessageWriter implements BytesSource {
    private final ConnectionConfig settings;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean opMsg = false;

    public MongoMessageWriter(ConnectionConfig settings) {
        this.settings = settings;
    }

    /** OP_QUERY on db.$cmd returning one document. */
    public void writeQueryDatabase(String database) {
        writeQueryHeader(database + "." + MongoProtocol.COMMAND_COLLECTION, 0, -1);
    }

    /** OP_QUERY on db.collection. */
    public void writeQuery(String database, String collection, int skip, int limit) {
        writeQueryHeader(database + "." + collection, skip, limit);
    }

    /** OP_MSG with one body section; the command document follows. */
    public void beginCommand(String command) {
        writeHeader(MongoProtocol.OP_MSG);
        writeInt(0);
        this.out.write(0);
        this.opMsg = true;
    }

    public void beginCommand(byte[] body) {
        beginCommand((String) null);
    }

    public void beginCommand(BsonWriter body) {
        beginCommand((String) null);
    }

    /** OP_GET_MORE for a cursor. */
    public void writeOpGetMore(String database, String collection, int numberToReturn, long cursorId) {
        writeHeader(MongoProtocol.OP_GET_MORE);
        writeInt(0);
        writeCString(database + "." + collection);
        writeInt(numberToReturn);
        writeLong(cursorId);
    }

    public void writeQueryAndFields(byte[] query, byte[] fields) {
        writeDocumentBytes(query);
        if (fields != null && fields.length > 0) {
            writeDocumentBytes(fields);
        }
    }

    public void writeDocumentBytes(byte[] document) {
        this.out.write(document, 0, document.length);
    }

    public void writeDocumentBson(BsonWriter document) {
        writeDocumentBytes(document.toByteArray());
    }

    public void writeBsonDocument(BsonWriter document) {
        writeDocumentBytes(document.toByteArray());
    }

    public void writeHello() {
        writeCommand("hello", 16, "1", MongoProtocol.ADMIN_DB);
    }

    public void writeIsMaster() {
        writeCommand("isMaster", 16, "1", MongoProtocol.ADMIN_DB);
    }

    public void writeBuildInfo() {
        writeCommand("buildinfo", 16, "1", MongoProtocol.ADMIN_DB);
    }

    public void writeListDatabases() {
        writeCommand("listDatabases", 16, "1", MongoProtocol.ADMIN_DB);
    }

    public void writeCount(String database, String collection) {
        writeCommand("count", 2, collection, database);
    }

    public void writeSqlGetSchema(String database, String collection) {
        writeCommand("sqlGetSchema", 2, collection, database);
    }

    /** listCollections, limited to one type ("collection", "view") when given. */
    public void writeListCollections(String database, String type) {
        BsonWriter writer = new BsonWriter(null);
        writer.startDocument();
        writer.startElement("listCollections", 16);
        writer.writeCString("1");
        writer.endElement();
        if (!StringUtils.isEmpty(type)) {
            writer.startElement("filter", 3);
            writer.startElement("type", 2);
            writer.writeCString(type);
            writer.endElement();
            writer.endElement();
        }
        writeDb(writer, database);
        writer.closeElement();
        writeDocumentBson(writer);
    }

    /** create for a new collection (CREATE TABLE); the columns need no schema in MongoDB. */
    public void writeCreateCollection(String database, String table, ExpressionList columns) {
        writeCommand("create", 2, table, database);
    }

    /** sqlGetResultSchema for an SQL query text. */
    public void writeSqlGetResultSchema(String database, String query) {
        BsonWriter writer = new BsonWriter(null);
        writer.startDocument();
        writer.startElement("sqlGetResultSchema", 16);
        writer.writeCString("1");
        writer.endElement();
        writer.startElement("query", 2);
        writer.writeCString(query);
        writer.endElement();
        writeDb(writer, database);
        writer.closeElement();
        writeDocumentBson(writer);
    }

    /** isMaster offering the given compressors. */
    public void writeCompression(String[] compressors) {
        BsonWriter writer = new BsonWriter(null);
        writer.startDocument();
        writer.startElement("isMaster", 16);
        writer.writeCString("1");
        writer.endElement();
        writer.startElement("compression", 4);
        for (int i = 0; i < compressors.length; i++) {
            writer.startElement(i + "", 2);
            writer.writeCString(compressors[i]);
            writer.endElement();
        }
        writer.endElement();
        writer.closeElement();
        writeDocumentBson(writer);
    }

    /** getMore command for a cursor. */
    public void writeGetMoreCommand(String database, String collection, long cursorId) {
        BsonWriter writer = new BsonWriter(null);
        writer.startDocument();
        writer.startElement("getMore", 18);
        writer.setValue(cursorId);
        writer.endElement();
        writer.startElement("collection", 2);
        writer.writeCString(collection);
        writer.endElement();
        // the next batch holds at most PageSize documents
        if (this.settings.pageSize > 0) {
            writer.startElement("batchSize", 16);
            writer.setValue(this.settings.pageSize);
            writer.endElement();
        }
        writeDb(writer, database);
        writer.closeElement();
        writeDocumentBson(writer);
    }

    /** Ends the message; its length is set when the bytes are taken. */
    public void finishMessage() {
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = this.out.toByteArray();
        ByteOrderWriter.putIntLittle(bytes, 0, bytes.length);
        return bytes;
    }

    private void writeCommand(String name, int type, String value, String database) {
        BsonWriter writer = new BsonWriter(null);
        writer.startDocument();
        writer.startElement(name, type);
        writer.writeCString(value);
        writer.endElement();
        writeDb(writer, database);
        writer.closeElement();
        writeDocumentBson(writer);
    }

    // OP_MSG names the database inside the command
    private void writeDb(BsonWriter writer, String database) {
        if (this.opMsg) {
            writer.startElement("$db", 2);
            writer.writeCString(database);
            writer.endElement();
        }
    }

    private void writeQueryHeader(String namespace, int skip, int limit) {
        writeHeader(MongoProtocol.OP_QUERY);
        writeInt(this.settings.slaveOk ? 4 : 0);
        writeCString(namespace);
        writeInt(skip);
        writeInt(limit);
    }

    private void writeHeader(int opCode) {
        this.out.reset();
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(opCode);
    }

    private void writeCString(String text) {
        byte[] bytes = StringUtils.toBytes(text);
        this.out.write(bytes, 0, bytes.length);
        this.out.write(0);
    }

    private void writeInt(int value) {
        this.out.write(value);
        this.out.write(value >>> 8);
        this.out.write(value >>> 16);
        this.out.write(value >>> 24);
    }

    private void writeLong(long value) {
        writeInt((int) value);
        writeInt((int) (value >>> 32));
    }
}
