/*
 * Wraps two ints and an optional byte payload in a record of type 7. toBytes builds the body and
 * hands it to RecordHeader for framing, and fromBytes reverses this after the header has parsed
 * the incoming data.
 */
package AlvaTia;

class BinaryPacket extends RecordHeader {
    private int status = 0;
    private int code = 0;
    private byte payload[] = null;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public byte[] toBytes() {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeInt(status);
        buffer.writeInt(code);
        if (payload != null) {
            buffer.writeBytes(payload);
        }

        // The type and data are set just before super.toBytes, so the parent frames this packet's
        // current body.
        setType(7);
        setData(buffer.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte data[]) {
        super.fromBytes(data);
        PacketBuffer buffer = new PacketBuffer(getData());
        status = buffer.readInt();
        code = buffer.readInt();
        // The payload is read only if bytes remain after the two ints. Otherwise the field keeps
        // its previous value.
        if (buffer.remaining() > 0) {
            payload = buffer.readBytes();
        }
    }
}
