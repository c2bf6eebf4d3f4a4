package AlvaTia;

/**
 * A MongoDB reply read from a reply buffer: the OP_REPLY frame (flags, cursor id, starting
 * position, number of documents) or, as MessageReply, the OP_MSG frame. The documents follow in
 * the buffer.
 */
class QueryReply {
    private ReplyHeader header;
    private int responseFlags;
    private long cursorId;
    private int startingFrom;
    private int numberReturned;

    public static QueryReply parse(ChunkBuffer buffer) throws DriverException {
        byte[] bytes = new byte[16];
        buffer.fill(bytes);
        if (buffer.getMark() < bytes.length) {
            if (buffer instanceof SharedChunkBuffer && ((SharedChunkBuffer) buffer).timedOut) {
                throw ErrorMessages.newError("The command is timeout.");
            }
            throw ErrorMessages.newError("The message header is invalid.");
        }
        ReplyHeader header = MongoProtocol.parseReplyHeader(bytes, 0);
        QueryReply reply;
        if (header.getOpCode() == MongoProtocol.OP_MSG) {
            bytes = new byte[4];
            buffer.fill(bytes);
            reply = new MessageReply(LittleEndian.readInt(bytes, 0));
        } else if (header.getOpCode() == MongoProtocol.OP_REPLY) {
            bytes = new byte[20];
            buffer.fill(bytes);
            reply = new QueryReply();
            reply.responseFlags = LittleEndian.readInt(bytes, 0);
            reply.cursorId = LittleEndian.readLong(bytes, 4);
            reply.startingFrom = LittleEndian.readInt(bytes, 12);
            reply.numberReturned = LittleEndian.readInt(bytes, 16);
        } else {
            throw ErrorMessages.newError("The reply message is invalid.");
        }
        if (buffer.getMark() < bytes.length) {
            throw ErrorMessages.newError("Unable to read the header of reply message response to {0}.", header.getResponseTo());
        }
        reply.header = header;
        return reply;
    }

    public ReplyHeader getHeader() {
        return header;
    }

    public long getCursorId() {
        return cursorId;
    }

    public int getNumberReturned() {
        return numberReturned;
    }

    public int getResponseFlags() {
        return responseFlags;
    }
}
