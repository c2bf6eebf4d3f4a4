package AlvaTia;

/**
 * Base of the batched write executors (INSERT, UPDATE, DELETE). Statements added to the batch are
 * written as the elements of one MongoDB write command; executing the batch sends it on the
 * database's $cmd and leaves the count (documents changed) and the error of each statement.
 */
abstract class QueryResultBase implements WriteExecutor, ErrorHandler {
    /** The JDBC session: its settings and table metadata. */
    protected final ConnectionSettings2 session;
    /** The wire connection the write command is sent on. */
    protected final MongoConnection2 parent;
    /** The connection's settings. */
    protected final ConnectionConfig dataSource;
    /** The write command of the batch being built, or null before the first statement. */
    protected BsonWriter writer;
    /** The database the batch writes to. */
    protected String currentName;
    /** The collection the batch writes to. */
    protected TableIdentifier currentQuery;
    /** The number of statements in the batch. */
    protected int count;
    /** After execution: the count of each statement. */
    protected int[] columnIndexes;
    /** After execution: the error of each statement, or null. */
    protected Exception[] errors;

    protected QueryResultBase(ConnectionSettings2 session, MongoConnection2 parent) {
        this.session = session;
        this.parent = parent;
        this.dataSource = parent.getSettings();
    }

    /** Raised by the BSON writer when a value can't be written. */
    @Override
    public void reportError(int code, String message) {
        throw ErrorFactory2.create(ErrorMessages.newError(message));
    }

    @Override
    public int[] getUpdateCounts() {
        return this.columnIndexes;
    }

    @Override
    public int getBatchCount(int index) {
        return this.columnIndexes[index];
    }

    @Override
    public Exception getBatchError(int index) {
        return this.errors[index];
    }

    @Override
    public int getBatchSize() {
        return this.columnIndexes != null ? this.columnIndexes.length : this.count;
    }

    /** Ends the batch's write command: the settings' write concern and, for OP_MSG, the database it writes to. */
    protected void endCommand() throws Exception {
        if (this.dataSource.writeConcern > 0) {
            new AbstractCommandBuilder(this.session, this.dataSource, new StringBuilder()) {
            }.writeWriteConcern(this.writer, this.dataSource.writeConcern, this.dataSource.writeConcernJournaled.booleanValue(), this.dataSource.writeConcernTimeout);
        }
        if (this.dataSource.protocolVersion.usesOpMsg()) {
            this.writer.startElement("$db", 2);
            this.writer.writeCString(this.currentName);
            this.writer.endElement();
        }
        this.writer.closeElement();
    }

    /**
     * Sends the batch's write command on the database's $cmd, once the database is known to the
     * connection's login, and sets each element's count and error from the reply.
     */
    protected void sendCommand() throws Exception {
        try {
            this.parent.authenticate(this.currentName);
        } catch (DriverException e) {
            throw ErrorFactory2.createWithCause(e, new DriverMessage(ErrorCategory.DATA_SOURCE, 0, ErrorMessages.format("The database '{0}' doesn't exist.", new Object[] {this.currentName})));
        }
        this.writer.endElement();
        this.endCommand();
        AuthRequest req = new AuthRequest(this.currentName, MongoProtocol.COMMAND_COLLECTION, this.dataSource.readPreference);
        req.limit = -1;
        req.command = this.writer;
        req.projection = new byte[0];
        BulkResultBuilder.sendBatch(this, req);
    }

    @Override
    public void clearBatch() {
        this.endBatch();
    }

    /** Starts a new batch once the previous one ran; its counts and errors stay readable. */
    protected void endBatch() {
        this.writer = null;
        this.count = 0;
    }
}
