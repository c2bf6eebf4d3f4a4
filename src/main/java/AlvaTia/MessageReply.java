package AlvaTia;

/**
 * An OP_MSG reply; its sections follow in the buffer.
 */
class MessageReply extends QueryReply {
    private final int flags;

    MessageReply(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
