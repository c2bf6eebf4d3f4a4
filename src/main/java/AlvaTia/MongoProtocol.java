package AlvaTia;

/**
 * Constants and header parsing of the MongoDB wire protocol.
 */
class MongoProtocol {
    public static final String ADMIN_DB = "admin";
    public static final String COMMAND_COLLECTION = "$cmd";
    /** The fields of a command reply that say whether it failed, and why. */
    public static final String[] ERROR_FIELDS = new String[]{"ok", "code", "errmsg"};

    public static final int OP_REPLY = 1;
    public static final int OP_QUERY = 2004;
    public static final int OP_GET_MORE = 2005;
    public static final int OP_MSG = 2013;

    public static ReplyHeader parseReplyHeader(byte[] bytes, int offset) {
        return new ReplyHeader(LittleEndian.readInt(bytes, offset), LittleEndian.readInt(bytes, offset + 4),
            LittleEndian.readInt(bytes, offset + 8), LittleEndian.readInt(bytes, offset + 12));
    }
}
