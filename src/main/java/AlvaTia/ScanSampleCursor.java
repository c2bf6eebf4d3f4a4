package AlvaTia;

import java.util.ArrayList;

/**
 * Reads every document of a collection (RowScanDepth -1) for schema discovery: a find over the
 * whole collection, then getMore batch by batch while the server keeps the cursor open. Only the
 * current batch is held in memory. With columns, only those fields are asked for.
 */
class ScanSampleCursor implements StatusProvider {
    private static final PathNode firstBatch = PathNode.fromPaths(AbstractMetaQuery.FIRST_BATCH_FIELDS, AbstractMetaQuery.FIRST_BATCH_FIELDS);
    private static final PathNode nextBatch = PathNode.fromPaths(AbstractMetaQuery.NEXT_BATCH_FIELDS, AbstractMetaQuery.NEXT_BATCH_FIELDS);
    private static final PathNode cursorIdField = PathNode.fromPaths(new String[]{"cursor.id"}, new String[]{"cursor.id"});
    private static final PathNode cursorNsField = PathNode.fromPaths(new String[]{"cursor.ns"}, new String[]{"cursor.ns"});

    private final MongoConnection2 connection;
    private final String database;
    private final String collection;
    private final ExpressionList<Column> columns;
    private CursorState2 batch;
    private long cursorId = 0L;
    private String[] namespace;

    public ScanSampleCursor(MongoConnection2 connection, String database, String collection) {
        this(connection, database, collection, new ExpressionList<Column>());
    }

    public ScanSampleCursor(MongoConnection2 connection, String database, String collection, ExpressionList<Column> columns) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.columns = columns;
    }

    @Override
    public boolean isReady() throws Exception {
        if (this.batch == null) {
            QueryResult result = new CommandRunner(this.connection).sendMessage(this.database, new FindAll());
            readBatch(result, firstBatch);
        }
        while (!this.batch.hasNext() && this.cursorId != 0L) {
            QueryResult result = new CommandRunner(this.connection).getMore(this.namespace[0], this.namespace[1], this.cursorId);
            readBatch(result, nextBatch);
        }
        return this.batch.hasNext();
    }

    @Override
    public DocumentBuilder getStatus() {
        return this.batch.next();
    }

    private void readBatch(QueryResult result, PathNode batchPath) {
        DocumentBuilder reply = result.getDocuments().get(0);
        DocumentBuilder documents = BsonUtil.findNode(reply, batchPath);
        DocumentBuilder id = BsonUtil.findNode(reply, cursorIdField);
        DocumentBuilder ns = BsonUtil.findNode(reply, cursorNsField);
        this.cursorId = id != null && id.value instanceof Number ? ((Number) id.value).longValue() : 0L;
        this.namespace = ns == null ? new String[]{this.database, this.collection} : MongoSqlUtils.splitQualifiedName(ns.value + "", this.database);
        CursorResultSource.detachBatch(documents);
        this.batch = new CursorState2(documents == null || documents.getChildren() == null ? new ArrayList<DocumentBuilder>() : documents.getChildren());
    }

    /** find on the collection, projected to the columns when there are any. */
    private final class FindAll extends AbstractCommandBuilder {
        FindAll() {
            super(null, connection.getSettings(), new StringBuilder());
        }

        @Override
        protected byte[] getBody() throws Exception {
            BsonWriter writer = new BsonWriter(null);
            writer.startDocument();
            writer.startElement("find", 2);
            writer.writeCString(collection);
            writer.endElement();
            if (columns != null && columns.size() > 0) {
                writer.startElement("projection", 3);
                for (Column column : columns) {
                    writer.startElement(column.getName(), 16);
                    writer.setValue(1);
                    writer.endElement();
                }
                writer.endElement();
            }
            if (config.pageSize > 0) {
                writer.startElement("batchSize", 16);
                writer.setValue(config.pageSize);
                writer.endElement();
            }
            if (config.protocolVersion.usesOpMsg()) {
                writer.startElement("$db", 2);
                writer.writeCString(database);
                writer.endElement();
            }
            writer.closeElement();
            return writer.toByteArray();
        }
    }
}
