package AlvaTia;

import java.util.Vector;

/**
 * Represents a frame. Unknown frame types are represented by plain instances of this class.
 *
 */
class BsonElement {

    protected int type = -1;

    /**
     * Gets the type of the frame.
     * @return the type of the frame
     */
    public int getType() {
        return type;
    }

    /**
     * Is this frame valid?
     * @return true if the frame (and all directly contained
     * data) is valid
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Reads frame data from the packet stream.
     * @param in the packet buffer containing the frame data
     */
    public void readFrom(PacketBuffer in) {
    }

    /**
     * Writes frame data to the packet
     * @param out the packet buffer to receive the frame
     */
    public void writeTo(PacketBuffer out) {
    }

    /**
     * Gets the size of the encoded frame (including the frame type info)
     * @return the size of the encoded frame in bytes
     */
    public int encodedSize() {
        PacketBuffer buf = new PacketBuffer();
        writeTo(buf);
        return buf.size();
    }

    /**
     * Creates a new frame object for the specified type
     * @param type the type of the frame to create
     * @return a new {@link BsonElement} instance of the correct type or a BsonElement instance for unknown
     * types
     */
    public static BsonElement createForType(int type) {

        BsonElement qf;

        switch (type) {
            case 1:
                qf = new PingMessage();
                break;
            case 4:
                qf = new ResetStreamFrame();
                break;
            case 2:
            case 3:
                qf = new AckFrame();
                break;
            case 7:
                qf = new NewTokenFrame();
                break;
            case 16:
                qf = new MaxDataFrame();
                break;
            case 17:
                qf = new MaxStreamDataFrame();
                break;
            case 18:
            case 19:
                qf = new MaxStreamsFrame();
                break;
            case 30:
                qf = new HandshakeDoneFrame();
                break;
            case 27:
                qf = new PathResponseFrame();
                break;
            case 20:
                qf = new DataBlockedFrame();
                break;
            case 21:
                qf = new StreamDataBlockedFrame();
                break;
            case 26:
                qf = new PathChallengeFrame();
                break;
            case 22:
            case 23:
                qf = new StreamsBlockedFrame();
                break;
            case 24:
                qf = new NewConnectionIdFrame();
                break;
            case 25:
                qf = new RetireConnectionIdFrame();
                break;
            case 5:
                qf = new StopSendingFrame();
                break;
            case 0:
                qf = new PaddingBlock();
                break;
            case 6:
                qf = new CryptoFrame();
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                qf = new StreamMessage();
                break;
            case 28:
                qf = new ConnectionCloseFrame(type);
                break;
            case 29:
                qf = new ConnectionCloseFrame(type);
                break;
            default:
                qf = new BsonElement();
                break;
        }

        qf.type = type;

        return qf;
    }

    /**
     * Parses binary data into frames.
     * @param data the encoded frames
     * @return the decoded frames in order
     */
    public static Vector parseAll(byte[] data) {
        Vector v = new Vector();
        PacketBuffer buffer = new PacketBuffer(data);

        while (buffer.remaining() > 0) {
            BsonElement s = BsonElement.createForType(buffer.readVarInt());
            s.readFrom(buffer);
            v.add(s);
        }

        return v;

    }

}
