/*
 * STOP_SENDING frame of type 0x05 carrying a stream ID and an application error code, both written
 * as variable-length integers.
 */
package AlvaTia;

class StopSendingFrame extends BsonElement {

    public long streamId;
    public long appErrorCode;

    public StopSendingFrame() {
        type = 0x05;
    }

    public StopSendingFrame(long streamId, long appErrorCode) {
        this.type = 0x05;
        this.streamId = streamId;
        this.appErrorCode = appErrorCode;
    }

    @Override
    public void readFrom(PacketBuffer buffer) {
        // Reads only the two values, unlike writeTo, which emits the type byte first, so the
        // caller must already have consumed that byte.
        this.streamId = buffer.readVarLong();
        this.appErrorCode = buffer.readVarLong();
    }

    @Override
    public void writeTo(PacketBuffer buffer) {
        buffer.writeByte(0x05);
        buffer.writeVarLong(this.streamId);
        buffer.writeVarLong(this.appErrorCode);
    }

    @Override
    public String toString() {
        return "STOP_SENDING: (StreamId: " + this.streamId + ", AppErrorCode: " + this.appErrorCode + ")";
    }
}
