package AlvaTia;

/**
 * The 16-byte header of a MongoDB wire message.
 */
class ReplyHeader {
    private final int messageLength;
    private final int requestId;
    private final int responseTo;
    private final int opCode;

    ReplyHeader(int messageLength, int requestId, int responseTo, int opCode) {
        this.messageLength = messageLength;
        this.requestId = requestId;
        this.responseTo = responseTo;
        this.opCode = opCode;
    }

    public int getMessageLength() {
        return messageLength;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getResponseTo() {
        return responseTo;
    }

    public int getOpCode() {
        return opCode;
    }
}
