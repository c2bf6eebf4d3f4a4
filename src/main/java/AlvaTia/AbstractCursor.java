package AlvaTia;

/**
 * Base of a server cursor read page by page (PagedResultSet): row access, page moves, and the
 * check of a reply's flags.
 */
abstract class AbstractCursor extends MongoFetcher {
    /** OP_REPLY responseFlags: the cursor id is no longer valid on the server. */
    private static final int CURSOR_NOT_FOUND = 1;
    /** OP_REPLY responseFlags: the query failed; the one document returned holds $err. */
    private static final int QUERY_FAILURE = 2;

    protected AbstractCursor(ConnectionConfig settings) {
        super(settings);
    }

    public abstract boolean nextRow() throws DriverException;

    public abstract Object getObject(int column) throws DriverException;

    public abstract int getRowCount() throws DriverException;

    public abstract void close() throws DriverException;

    public abstract boolean previousPage() throws DriverException;

    public abstract boolean setRowPosition(int row) throws DriverException;

    public abstract boolean lastPage() throws DriverException;

    /** Fails when the server no longer knows the cursor a getMore asked for. */
    protected void checkReply(ChunkBuffer rowSet, QueryReply reply) throws DriverException {
        if (!(reply instanceof MessageReply) && (reply.getResponseFlags() & CURSOR_NOT_FOUND) != 0
                && (reply.getResponseFlags() & QUERY_FAILURE) == 0) {
            throw ErrorMessages.newError("The cursor of the reply to {0} was not found on the server.", reply.getHeader().getResponseTo());
        }
    }
}
