package AlvaTia;

/**
 * Base of the MongoDB operations that run one statement: the statement, its parameters and the
 * connection it runs on; execute() runs it and answers its result cursor.
 */
abstract class AbstractOperation {
    /** The JDBC session: its settings and table metadata. */
    protected final ConnectionSettings2 session;
    /** The wire connection the operation runs on. */
    protected final MongoConnection2 connection;
    /** The statement. */
    protected final PropertyNode node;
    /** The values of the statement's parameters, or null. */
    protected final ExecuteOptions queryOptions;
    /** The connection's settings. */
    protected final ConnectionConfig config;
    /** The database of the statement's table: its schema, else the connection's database. */
    protected final String collection;

    protected AbstractOperation(ConnectionSettings2 session, MongoConnection2 connection, PropertyNode node,
                                ExecuteOptions queryOptions) {
        this.session = session;
        this.connection = connection;
        this.node = node;
        this.queryOptions = queryOptions;
        this.config = connection.getSettings();
        String schema = node != null && node.getTable() != null ? node.getTable().getSchema() : null;
        this.collection = schema != null ? schema : this.config.database;
    }

    /** Runs the statement. */
    protected abstract AlterColumnRequest execute() throws Exception;

    /** Runs the statement and answers its result cursor. */
    public AlterColumnRequest getResult() throws Exception {
        return execute();
    }
}
