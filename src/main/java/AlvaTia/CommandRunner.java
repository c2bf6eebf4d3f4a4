package AlvaTia;

/**
 * Builds and executes MongoDB requests over an established connection.
 * <p>
 * {@code CommandRunner} encodes queries, cursor requests and commands with a
 * {@link MongoMessageWriter} and sends them through a {@link ReplyReader}.
 * Command replies are checked for {@code ok=1}.
 * </p>
 */
class CommandRunner {

    /** Connection configuration used to determine wire protocol capabilities. */
    private ConnectionConfig settings;
    /** Owning connection instance that provides the socket primitives. */
    private MongoConnection2 session;

    /**
     * Creates a runner bound to the supplied connection.
     *
     * @param session active MongoDB connection
     */
    public CommandRunner(MongoConnection2 session) {
        this.settings = session.getSettings();
        // reuse the same connection for every operation executed by this object
        this.session = session;
    }

    /**
     * Executes a query using a pre-encoded BSON query document.
     *
     * @param databaseName   target database
     * @param collectionName target collection
     * @param skip           number of documents to skip
     * @param rowsPerQuery   maximum number of documents to return
     * @param queryBytes     encoded query document
     * @return raw chunk buffer with the reply payload
     */
    public ChunkBuffer queryBytes(String databaseName, String collectionName, int skip, int rowsPerQuery, byte[] queryBytes) throws Exception {
        // funnel the request through the common query pipeline with the empty body as projection
        return this.executeQuery(databaseName, collectionName, skip, rowsPerQuery, queryBytes, AbstractCommandBuilder.EMPTY_BODY, null);
    }

    /**
     * Executes a query whose document is supplied by a BSON writer.
     *
     * @param databaseName   target database
     * @param collectionName target collection
     * @param skip           number of documents to skip
     * @param rowsPerQuery   maximum number of documents to return
     * @param writer         writer producing the BSON payload
     * @return raw chunk buffer with the reply payload
     */
    public ChunkBuffer queryDocument(String databaseName, String collectionName, int skip, int rowsPerQuery, BsonWriter writer) throws Exception {
        return this.executeQuery(databaseName, collectionName, skip, rowsPerQuery, new byte[0], new byte[0], writer);
    }

    /**
     * Executes a query with both filter and projection bytes.
     *
     * @param databaseName   target database
     * @param collectionName target collection
     * @param skip           documents to skip
     * @param rowsPerQuery   maximum documents to return
     * @param queryBytes     encoded query document
     * @param fieldsBytes    encoded projection document
     * @return raw chunk buffer with the reply payload
     */
    public ChunkBuffer queryWithFilter(String databaseName, String collectionName, int skip, int rowsPerQuery, byte[] queryBytes, byte[] fieldsBytes) throws Exception {
        return this.executeQuery(databaseName, collectionName, skip, rowsPerQuery, queryBytes, fieldsBytes, null);
    }

    /**
     * Executes a MongoDB {@code getMore} command to fetch the next batch.
     *
     * @param databaseName   database holding the collection
     * @param collectionName collection owning the cursor
     * @param cursorId       identifier returned by the server
     * @return parsed query result containing the next batch
     */
    public QueryResult getMore(String databaseName, String collectionName, long cursorId) throws Exception {
        // building a fresh writer ensures the message is not polluted with previous data
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        // the driver chooses between command framing and the database header
        if (!this.settings.protocolVersion.usesOpMsg()) {
            writer.writeQueryDatabase(databaseName);
        } else {
            writer.beginCommand("getmore");
        }
        // encode the namespace and the cursor id inside the payload
        writer.writeGetMoreCommand(databaseName, collectionName, cursorId);
        // close the message so the protocol layer can send it as one unit
        writer.finishMessage();
        // parse the streaming response and ensure MongoDB replied with ok=1
        return this.checkOk(new ReplyReader(this.session).executeStreaming(writer));
    }

    /**
     * Sends an array of strings in one request against {@link MongoProtocol#ADMIN_DB}.
     *
     * @param commandDocuments strings written into the request
     * @return parsed query result describing the outcome
     */
    public QueryResult sendBatch(String[] commandDocuments) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        writer.writeQueryDatabase(MongoProtocol.ADMIN_DB);
        writer.writeCompression(commandDocuments);
        // finalize the message before reading from the socket
        writer.finishMessage();
        return this.checkOk(new ReplyReader(this.session).executeStreaming(writer));
    }

    /**
     * Sends a raw {@code getMore} request returning the unparsed chunk buffer.
     *
     * @param databaseName   owning database
     * @param collectionName collection bound to the cursor
     * @param cursorId       cursor identifier
     * @return chunk buffer containing the raw reply
     */
    public ChunkBuffer getMoreRaw(String databaseName, String collectionName, long cursorId) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        // the decision between command framing and the database header is the same as above
        if (!this.settings.protocolVersion.usesOpMsg()) {
            writer.writeQueryDatabase(databaseName);
        } else {
            writer.beginCommand("getmore");
        }
        writer.writeGetMoreCommand(databaseName, collectionName, cursorId);
        writer.finishMessage();
        // returning the raw ChunkBuffer gives the caller access to the untouched bytes
        return new ReplyReader(this.session).send(writer);
    }

    /**
     * Runs a generic command (for example {@code isMaster}).
     *
     * @param command logical command name
     * @param params  additional command parameters
     * @return parsed query result
     */
    public QueryResult runCommand(String command, Object... params) throws Exception {
        // encode the command document using the shared command builder logic
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        this.buildCommand(writer, command, params);
        // process the streaming response and ensure ok=1 before returning
        return this.checkOk(new ReplyReader(this.session).executeStreaming(writer));
    }

    /**
     * Runs a command and maps the returned cursor with the given specification.
     *
     * @param command command name
     * @param spec    mapping specification describing projected columns
     * @param params  additional command parameters
     * @return cursor iterator over the command output
     */
    public CursorIterator runCommandMapped(String command, PathNode[] spec, Object... params) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        this.buildCommand(writer, command, params);
        // unlike runCommand, this variant keeps the raw ChunkBuffer for the cursor
        return new CursorIterator(new CursorFetcher(this.session, new ReplyReader(this.session).send(writer)), spec);
    }

    /**
     * Sends a prebuilt command document.
     *
     * @param collection      name written as the database header when command framing is not used
     * @param commandBuilder  document containing the payload
     * @return query result with all returned documents
     */
    public QueryResult sendMessage(String collection, AbstractCommandBuilder commandBuilder) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        // two different wire formats depending on the command framing setting
        if (this.settings.protocolVersion.usesOpMsg()) {
            byte[] commandBody = commandBuilder.getBody();
            writer.beginCommand(commandBody);
            writer.writeDocumentBytes(commandBody);
        } else {
            // the query packet carries the empty body as projection
            writer.writeQueryDatabase(collection);
            writer.writeQueryAndFields(commandBuilder.getBody(), AbstractCommandBuilder.EMPTY_BODY);
        }
        writer.finishMessage();
        // stream the response and ensure the reply acknowledges success
        return this.checkOk(new ReplyReader(this.session).executeStreaming(writer));
    }

    /**
     * Sends a prebuilt command document and maps results with the given cursor specification.
     *
     * @param collection     name written as the database header when command framing is not used
     * @param commandBuilder payload to execute
     * @param spec           cursor mapping specification
     * @return cursor iterator traversing the command output
     */
    public CursorIterator sendMessageMapped(String collection, AbstractCommandBuilder commandBuilder, PathNode[] spec) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        // the same serialization logic applies; the difference is in the response handling
        if (this.settings.protocolVersion.usesOpMsg()) {
            byte[] commandBody = commandBuilder.getBody();
            writer.beginCommand(commandBody);
            writer.writeDocumentBytes(commandBody);
        } else {
            writer.writeQueryDatabase(collection);
            writer.writeQueryAndFields(commandBuilder.getBody(), AbstractCommandBuilder.EMPTY_BODY);
        }
        writer.finishMessage();
        return new CursorIterator(new CursorFetcher(this.session, new ReplyReader(this.session).send(writer)), spec);
    }

    /**
     * Executes a query using supplied documents and limits.
     *
     * @param databaseName   database containing the collection
     * @param collectionName collection queried
     * @param queryBytes     encoded query document
     * @param selectorNames  encoded projection document
     * @param skipRows       document skip value
     * @param rowsPerQuery   maximum number of returned rows
     * @return parsed query result
     */
    public QueryResult sendRequest(String databaseName, String collectionName, byte[] queryBytes, byte[] selectorNames, int skipRows, int rowsPerQuery) throws Exception {
        // add the query payload and the projection to the query frame
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        writer.writeQuery(databaseName, collectionName, skipRows, rowsPerQuery);
        writer.writeQueryAndFields(queryBytes, selectorNames);
        writer.finishMessage();
        return new ReplyReader(this.session).executeStreaming(writer);
    }

    /**
     * Executes a query without eagerly parsing the reply.
     *
     * @param databaseName   database name
     * @param collectionName collection name
     * @param queryBytes     encoded query document
     * @param selectorNames  encoded projection document
     * @param skipRows       number of documents to skip
     * @param rowsPerQuery   maximum rows to return
     * @return parser over the reply
     */
    public ResultStreamParser sendRequestRaw(String databaseName, String collectionName, byte[] queryBytes, byte[] selectorNames, int skipRows, int rowsPerQuery) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        writer.writeQuery(databaseName, collectionName, skipRows, rowsPerQuery);
        writer.writeQueryAndFields(queryBytes, selectorNames);
        writer.finishMessage();
        return new ReplyReader(this.session).execute(writer);
    }

    /**
     * Requests a cursor batch using the {@code OP_GET_MORE} operation.
     *
     * @param databaseName   database name
     * @param collectionName collection name
     * @param skipRows       value written with the request
     * @param cursorId       cursor identifier
     * @return parser over the reply
     */
    public ResultStreamParser requestCursor(String databaseName, String collectionName, int skipRows, long cursorId) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        writer.writeOpGetMore(databaseName, collectionName, skipRows, cursorId);
        writer.finishMessage();
        return new ReplyReader(this.session).execute(writer);
    }

    /**
     * Fetches the next batch of results using the {@code OP_GET_MORE} operation.
     *
     * @param databaseName   database name
     * @param collectionName collection name
     * @param skipRows       value written with the request
     * @param cursorId       cursor identifier
     * @param requestId      id of the request, passed to the reply reader
     * @return chunk buffer containing the cursor response
     */
    public ChunkBuffer requestCursorBatch(String databaseName, String collectionName, int skipRows, long cursorId, int requestId) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        writer.writeOpGetMore(databaseName, collectionName, skipRows, cursorId);
        writer.finishMessage();
        return new ReplyReader(this.session).sendWithId(writer, requestId);
    }

    /**
     * Shared implementation for executing queries using either a BSON writer or encoded bytes.
     *
     * @param databaseName   target database
     * @param collectionName target collection
     * @param skip           documents to skip
     * @param rowsPerQuery   maximum documents to return
     * @param queryBytes     encoded query bytes
     * @param fieldBytes     encoded projection bytes
     * @param bsonWriter     optional BSON writer used instead of the encoded bytes
     * @return raw chunk buffer containing the server reply
     */
    private ChunkBuffer executeQuery(String databaseName, String collectionName, int skip, int rowsPerQuery, byte[] queryBytes, byte[] fieldBytes, BsonWriter bsonWriter) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(this.settings);
        this.buildQuery(databaseName, collectionName, skip, rowsPerQuery, queryBytes, fieldBytes, bsonWriter, writer);
        // returning the chunk buffer preserves the caller ability to decide how to parse it
        return new ReplyReader(this.session).send(writer);
    }

    /**
     * Populates the writer with the requested query and optional projection,
     * adapting to the command framing setting.
     *
     * @param databaseName   database name used for the query frame
     * @param collectionName collection name
     * @param skip           documents to skip
     * @param rowsPerQuery   maximum documents to return
     * @param queryBytes     pre-encoded query document
     * @param fieldBytes     pre-encoded projection document
     * @param bsonWriter     optional BSON writer
     * @param writer         message writer being populated
     */
    private void buildQuery(String databaseName, String collectionName, int skip, int rowsPerQuery, byte[] queryBytes, byte[] fieldBytes, BsonWriter bsonWriter, MongoMessageWriter writer) throws Exception {
        if (this.settings.protocolVersion.usesOpMsg() && MongoProtocol.COMMAND_COLLECTION.equals(collectionName)) {
            // either insert the writer-provided BSON or the raw query bytes as needed
            if (bsonWriter != null) {
                writer.beginCommand(bsonWriter);
                writer.writeDocumentBson(bsonWriter);
            } else {
                writer.beginCommand(queryBytes);
                writer.writeDocumentBytes(queryBytes);
            }
        } else {
            writer.writeQuery(databaseName, collectionName, skip, rowsPerQuery);
            if (bsonWriter != null) {

                writer.writeBsonDocument(bsonWriter);
            } else {
                writer.writeQueryAndFields(queryBytes, fieldBytes);
            }
        }
        writer.finishMessage();
    }

    /**
     * Builds the message writer for the named command.
     *
     * @param writer  message writer being populated
     * @param command logical command name
     * @param params  additional command parameters
     */
    private void buildCommand(MongoMessageWriter writer, String command, Object... params) throws Exception {
        if (!this.settings.protocolVersion.usesOpMsg()) {
            // without command framing the caller must provide the database as the first argument
            MongoSqlUtils.requireEqual(params.length > 0, true, "args.length>0");
            writer.writeQueryDatabase((String) params[0]);
        } else {
            writer.beginCommand(command);
        }
        // branch over supported commands; each path writes the required BSON document
        if (StringUtils.matches(command, "hello")) {
            writer.writeHello();
        } else if (StringUtils.matches(command, "isMaster")) {
            writer.writeIsMaster();
        } else if (StringUtils.matches(command, "count")) {
            MongoSqlUtils.requireEqual(params.length, 2, "args.length");
            writer.writeCount((String) params[0], (String) params[1]);
        } else if (StringUtils.matches(command, "listCollections")) {
            MongoSqlUtils.requireEqual(params.length, 2, "args.length");
            MongoSqlUtils.requireNonNull(params[0], "database");
            writer.writeListCollections((String) params[0], (String) params[1]);
        } else if (StringUtils.matches(command, "createCollections") ) {
            MongoSqlUtils.requireEqual(params.length, 3, "args.length");
            MongoSqlUtils.requireNonNull(params[0], "database");
            MongoSqlUtils.requireNonNull(params[1], "tableName");
            MongoSqlUtils.requireNonNull(params[2], "columnDefinitions");
            if (params[2] instanceof ExpressionList)
                writer.writeCreateCollection((String) params[0], (String) params[1], (ExpressionList) params[2]);            
        } else if (StringUtils.matches(command, "buildinfo")) {
            writer.writeBuildInfo();
        } else if (StringUtils.matches(command, "listDatabases")) {
            writer.writeListDatabases();
        } else if (StringUtils.matches(command, "sqlgetschema")) {
            MongoSqlUtils.requireEqual(params.length, 2, "sqlgetschema.args.length");
            MongoSqlUtils.requireNonNull(params[0], "sqlgetschema.database");
            MongoSqlUtils.requireNonNull(params[1], "sqlgetschema.collection");
            writer.writeSqlGetSchema((String) params[0], (String) params[1]);
        } else if (StringUtils.matches(command, "SqlGetResultSchema")) {
            MongoSqlUtils.requireEqual(params.length, 2, "sqlgetresultschema.args.length");
            MongoSqlUtils.requireNonNull(params[0], "sqlgetresultschema.database");
            MongoSqlUtils.requireNonNull(params[1], "sqlgetresultschema.query");
            writer.writeSqlGetResultSchema((String) params[0], (String) params[1]);
        }else {
            throw new MergeNotSupportedException("The command " + command + " is not supported.");
        }
        writer.finishMessage();
    }

    /**
     * Confirms that the server reply contains {@code ok=1}, surfacing the error
     * message provided by MongoDB otherwise.
     *
     * @param result parsed query result from the server
     * @return the same result when successful
     */
    private QueryResult checkOk(QueryResult result) throws Exception {
        PathNode[] ok = PathNode.parseEach(new String[]{"ok", "code", "errmsg"}, new String[]{"ok", "code", "errmsg"});
        // a well-formed reply must contain at least one document
        MongoSqlUtils.requireEqual(true, result.getDocuments().size() > 0, "document.size");
        DocumentBuilder document = (DocumentBuilder) result.getDocuments().get(0);
        DocumentBuilder okNode = BsonUtil.findNode(document, ok[0]);
        if (okNode == null) {
            // no ok field: nothing to check
            return result;
        }
        try {
            // ok may be an Int32 or a Double
            MongoSqlUtils.requireOneOf(okNode.value, "ok", Integer.valueOf(1), Double.valueOf(1.0));
        } catch (IllegalArgumentException ignore) {
            // bubble up the server error message so the caller can react accordingly
            String errorMessage = (String) MongoSqlUtils.requireNonNull(BsonUtil.findNode(document, ok[2]).value, "errmsg");
            DocumentBuilder codeNode = BsonUtil.findNode(document, ok[1]);
            Object code = codeNode == null ? null : codeNode.value;
            throw new java.lang.Exception(ErrorMessages.format("Error code: [{0}] - \"{1}\".", code, errorMessage));
        }
        return result;
    }
}
