/*
 * Walks the documents returned for one collection as a sequence of status documents. The first
 * isReady() call fetches the whole result once, by one of two routes. When the connection settings
 * ask for the find API, it goes through CursorResultSource; otherwise it builds a select command
 * over the chosen columns and sends it with a skip from countExcess. Every later isReady() steps
 * through that stored list, and getStatus returns the current document, so isReady must run before
 * getStatus.
 */
package AlvaTia;

import java.util.List;

class QueryCursor implements StatusProvider {

    protected final MongoConnection2 connection;
    protected final String database;
    protected final String collection;
    protected final ConnectionConfig config;
    protected final ResponseStreamDecoder lastStatus;
    protected final byte[] buffer = new byte[4096];
    protected final ExpressionList<Column> documents;

    private CursorState2 cursorState;

    public QueryCursor(MongoConnection2 connection, String database, String collection) {
        this(connection, database, collection, new ExpressionList<Column>());
    }

    public QueryCursor(MongoConnection2 connection, String database, String collection, ExpressionList<Column> documents) {
        this.connection = connection;
        this.database = database;
        this.documents = documents;
        this.collection = collection;

        // Settings and the last-status decoder are taken from the connection once, at
        // construction.
        config = connection.getSettings();
        lastStatus = connection.getLastStatus();
    }

    protected static void checkError(QueryResult result) throws DriverException {
        // A null or empty reply has nothing to check and passes.
        if ((result.getDocuments() == null) || (result.getDocuments().size() == 0)) {
            return;
        }

        DocumentBuilder codeValue = ((DocumentBuilder) result.getDocuments().get(0)).getChildByName("code");
        String code = "";
        if (codeValue != null) {
            code = codeValue.value + "";
        }

        // $err takes precedence over errmsg. An error is thrown only when one of them has
        // non-empty text, so a reply carrying just a code passes.
        DocumentBuilder errField = ((DocumentBuilder) result.getDocuments().get(0)).getChildByName("$err");
        String err = "";
        if (errField != null) {
            err = errField.value + "";
        } else {
            DocumentBuilder errmsgField = ((DocumentBuilder) result.getDocuments().get(0)).getChildByName("errmsg");
            if (errmsgField != null) {
                err = errmsgField.value + "";
            }
        }
        if (!StringUtils.isNullOrEmpty(err)) {
            throw ErrorMessages.newError("Error code: [{0}] - \"{1}\".", code, err);
        }
    }

    @SuppressWarnings("unchecked")
    protected List<DocumentBuilder> fetchBatch() throws Exception {
        if (config.useFindApi) {
            CursorResultSource rs = new CursorResultSource(connection, database, collection);
            return rs.fetchAllBatches();
        } else {
            // The skip is computed first, and it costs an extra count command whenever countExcess
            // does not return early.
            int skip = countExcess(connection, config, database, collection);
            ColumnDefinition qb = new ColumnDefinition(null);
            qb.setColumns(documents);
            qb.setTable(TableIdentifier.parse(collection));
            SelectQueryBuilder query = new SelectQueryBuilder(null, config, new StringBuilder());
            query.initFrom(qb);
            CommandRunner runner = new CommandRunner(connection);
            QueryResult result = runner.sendRequest(database, collection, query.getBody(), query.getFallbackBody(),
                    skip, -config.rowScanDepth);
            checkError(result);
            return result.getDocuments();
        }
    }

    // Number of leading documents to skip so that only the last rowLimit documents are returned.
    protected static int countExcess(MongoConnection2 connection, ConnectionConfig config, String database, String collection) throws DriverException {
        // Returns 0 without counting when the type detection scheme is not recent, so no documents
        // are skipped.
        if (!config.typeDetectionScheme.isRecent()) {
            return 0;
        }

        int skip = 0;

        QueryResult countResult = null;
        try {
            countResult = new CommandRunner(connection).runCommand("count", new Object[] {database, collection});
        } catch (Exception e) {
            // Any failure of the count command is rethrown as a DriverException tagged with the
            // data-source category.
            throw ErrorFactory2.wrap(e, new DriverMessage.Builder().setCategory(ErrorCategory.DATA_SOURCE).build());
        }
        PathNode countPath = PathNode.fromPaths(new String[] {"n"}, new String[] {"n"});
        DocumentBuilder countNode =
                ((DocumentBuilder) countResult.getDocuments().get(0));
        // The count is the reply's n field, checked with requireNonNull and read as an Integer.
        int count = (Integer) MongoSqlUtils.requireNonNull(BsonUtil.findNode(countNode, countPath), "n").value;

        // Example: with 1500 documents and rowScanDepth 1000, skip is 500; with 800 documents it
        // stays 0.
        if (count > config.rowScanDepth) {
            skip = count - config.rowScanDepth;
        }
        return skip;
    }

    @Override
    public boolean isReady() throws Exception {
        // The result is fetched only once per cursor; later calls only advance through it.
        if (null == cursorState) {
            cursorState = new CursorState2(fetchBatch());
        }
        return cursorState.next() != null;
    }

    @Override
    public DocumentBuilder getStatus() {
        // cursorState is created by isReady, so this depends on isReady having run.
        return cursorState.current();
    }

}
