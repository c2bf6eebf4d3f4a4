package AlvaTia;

/**
 * Reads the documents of a reply from its reply buffer into the writer that turns them into rows
 * or documents; the base of the cursors that page through a server cursor.
 */
abstract class MongoFetcher {
    /** The settings of the connection the replies come from. */
    protected final ConnectionConfig queryContext;
    private final byte[] buffer = new byte[0x1000];

    protected MongoFetcher(ConnectionConfig queryContext) {
        this.queryContext = queryContext;
    }

    /**
     * Writes every document of the reply to the writer. An OP_REPLY's documents follow its header;
     * an OP_MSG's sections are taken apart first (kind 0: one document, kind 1: a sequence).
     */
    protected void readReply(ChunkBuffer rowSet, AbstractDataWriter writer, QueryReply reply) throws DriverException {
        try {
            int length;
            if (reply instanceof MessageReply) {
                MessageSectionReader sections = new MessageSectionReader(((MessageReply) reply).getFlags());
                while (-1 != (length = rowSet.writeChunk(this.buffer))) {
                    sections.read(this.buffer, 0, length, writer);
                }
                sections.finish();
            } else {
                while (-1 != (length = rowSet.writeChunk(this.buffer))) {
                    if (length > 0) {
                        writer.write(this.buffer, 0, length);
                    }
                }
            }
        } catch (DriverException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorMessages.newErrorWithCause(e, "Unable to read the documents of reply message response to {0}.", reply.getHeader().getResponseTo() + "");
        }
    }
}
