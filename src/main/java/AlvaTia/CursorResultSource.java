/*
 * Reads every document of one collection. It issues a find command, then follows the server cursor
 * with getMore calls, collecting all batches into one list before handing documents out one at a
 * time. isReady performs the whole fetch lazily on its first call and wraps the list in a
 * CursorState2; getStatus then returns the next document. Callers must therefore call isReady
 * before each getStatus. The four static PathNodes locate the first batch, the next batch, the
 * cursor id and the cursor namespace inside a reply. Connection settings and the last status are
 * captured once, in the constructor.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

class CursorResultSource implements StatusProvider {
    protected static final PathNode firstBatch = PathNode.fromPaths(AbstractMetaQuery.FIRST_BATCH_FIELDS, AbstractMetaQuery.FIRST_BATCH_FIELDS);
    protected static final PathNode getMoreBatch = PathNode.fromPaths(AbstractMetaQuery.NEXT_BATCH_FIELDS, AbstractMetaQuery.NEXT_BATCH_FIELDS);
    protected static final PathNode cursorIdField = PathNode.fromPaths(new String[]{"cursor.id"}, new String[]{"cursor.id"});
    protected static final PathNode cursorNsField = PathNode.fromPaths(new String[]{"cursor.ns"}, new String[]{"cursor.ns"});
    protected final MongoConnection2 connection;
    protected final String database;
    protected final String collection;
    protected final ConnectionConfig serverInfo;
    protected final ResponseStreamDecoder serverConfig;
    protected final byte[] buffer = new byte[4096];
    protected final ExpressionList<Column> documents;
    private CursorState2 batchIterator;

    public CursorResultSource(MongoConnection2 connection, String namespace, String targetCollection) {
        this(connection, namespace, targetCollection, new ExpressionList<Column>());
    }

    public CursorResultSource(MongoConnection2 connection, String namespace, String targetCollection, ExpressionList<Column> filterExpressions) {
        this.connection = connection;
        this.database = namespace;
        this.documents = filterExpressions;
        this.collection = targetCollection;
        this.serverInfo = connection.getSettings();
        this.serverConfig = connection.getLastStatus();
    }

    protected List<DocumentBuilder> fetchAllBatches() throws Exception {
        // The count returned here becomes the query offset, so that many documents are skipped by
        // the find.
        int totalDocuments = QueryCursor.countExcess(this.connection, this.serverInfo, this.database, this.collection);
        ColumnDefinition queryBuilder = new ColumnDefinition(null);
        queryBuilder.setColumns(this.documents);
        queryBuilder.setTable(TableIdentifier.createReference((String) null, this.database, this.collection).build());
        queryBuilder.setOffset(new ArgumentValue(new Literal(ValueType.NUMBER, totalDocuments + "")));
        FindCommandBuilder findCommand = new FindCommandBuilder(null, this.serverInfo);
        findCommand.initFrom(queryBuilder);
        CommandRunner commandRunner = new CommandRunner(this.connection);
        QueryResult result = commandRunner.sendMessage(this.database, findCommand);
        // Only the first document of each reply is inspected; batch, cursor id and namespace are
        // all looked up in it.
        DocumentBuilder initialBatch = BsonUtil.findNode((DocumentBuilder) result.getDocuments().get(0), firstBatch);
        DocumentBuilder cursorId = BsonUtil.findNode((DocumentBuilder) result.getDocuments().get(0), cursorIdField);
        DocumentBuilder cursorNsNode = BsonUtil.findNode((DocumentBuilder) result.getDocuments().get(0), cursorNsField);
        ArrayList<DocumentBuilder> allBatches = new ArrayList<DocumentBuilder>();
        // A missing or empty first batch contributes nothing, but the cursor is still followed
        // below.
        if (initialBatch != null && initialBatch.childCount() > 0) {
            CursorResultSource.detachBatch(initialBatch);
            allBatches.addAll(initialBatch.getChildren());
        }
        // follow the cursor with getMore until the server reports id 0
        while (true) {
            // The id is parsed from its string form with 0L as the default. A zero id ends the
            // loop.
            long cursorIdValue = StringUtils.parseLong(cursorId.value + "", 0L);
            if (cursorIdValue == 0L) break;
            // Without a namespace node, the original database and collection are used; otherwise
            // the reported namespace is split, with this.database as the default database.
            String[] namespaceParts = cursorNsNode == null
                    ? new String[]{this.database, this.collection}
                    : MongoSqlUtils.splitQualifiedName(cursorNsNode.value + "", this.database);
            CommandRunner getMoreRunner = new CommandRunner(this.connection);
            QueryResult getMoreResult = getMoreRunner.getMore(namespaceParts[0], namespaceParts[1], cursorIdValue);
            DocumentBuilder batchNode = BsonUtil.findNode((DocumentBuilder) getMoreResult.getDocuments().get(0), getMoreBatch);
            // Id and namespace are refreshed from every getMore reply, so the next round uses the
            // values the server returned last.
            cursorId = BsonUtil.findNode((DocumentBuilder) getMoreResult.getDocuments().get(0), cursorIdField);
            cursorNsNode = BsonUtil.findNode((DocumentBuilder) getMoreResult.getDocuments().get(0), cursorNsField);
            // A reply without a batch ends the loop even if its cursor id is nonzero.
            if (batchNode == null) break;
            if (batchNode.childCount() > 0) {
                CursorResultSource.detachBatch(batchNode);
                allBatches.addAll(batchNode.getChildren());
            }
        }
        return allBatches;
    }

    /**
     * Cuts the batch and its documents loose from the reply tree so they can be handed out on
     * their own. It clears the parent of the batch, of each document and of each document's direct
     * children, and clears each document's name. Null is ignored.
     */
    protected static void detachBatch(DocumentBuilder batch) {
        if (null == batch) {
            return;
        }
        batch.parent = null;
        for (int i = 0; i < batch.childCount(); ++i) {
            DocumentBuilder doc = batch.getChild(i);
            doc.parent = null;
            doc.name = null;
            for (int j = 0; j < doc.childCount(); ++j) {
                DocumentBuilder p = doc.getChild(j);
                p.parent = null;
            }
        }
    }

    @Override
    public boolean isReady() throws Exception {
        // The first call runs the entire fetch; later calls only query the iterator.
        if (null == this.batchIterator) {
            List<DocumentBuilder> tmp = this.fetchAllBatches();
            this.batchIterator = new CursorState2(tmp);
        }
        return this.batchIterator.hasNext();
    }

    @Override
    public DocumentBuilder getStatus() {
        // Requires an earlier isReady call, since batchIterator is created there.
        return this.batchIterator.next();
    }
}
