/*
 * Reads and writes a QUIC NEW_CONNECTION_ID frame: two variable-length integers, a one-byte length
 * followed by that many connection ID bytes, then a 16-byte reset token.
 */
package AlvaTia;

class NewConnectionIdFrame extends QuicFrame {
    public long seqNum;
    public long retirePriorTo;

    public byte[] connId;
    public byte[] resetToken;

    public NewConnectionIdFrame() {
        type = 24;
    }

    @Override
    public void readFrom(PacketBuffer buffer) {
        seqNum = buffer.readVarLong();
        retirePriorTo = buffer.readVarLong();
        // The length byte is masked so that values 128 to 255 read as positive counts.
        connId = buffer.readBytes(buffer.readByte() & 0xFF);
        resetToken = buffer.readBytes(16);
    }

    @Override
    public void writeTo(PacketBuffer buffer) {
        // writeTo emits the type byte itself, while readFrom starts just after it.
        buffer.writeByte(24);
        buffer.writeVarLong(seqNum);
        buffer.writeVarLong(retirePriorTo);
        buffer.writeByte(connId.length);
        buffer.writeBytes(connId);
        buffer.writeBytes(resetToken);
    }

    @Override
    public String toString() {
        return "NEW_CONN_ID: (SeqNum: " + seqNum + ", RetirePriorTo: " + retirePriorTo + ", ConnId: " + Hex.encode(connId) + ")";
    }
}
