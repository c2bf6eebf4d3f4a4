package AlvaTia;

/**
 * A DATA frame: an optional pad length, the data and the padding.
 */
class DataFrame extends RecordHeader {

    // Flag 0x8 marks a frame with a pad length.

    private int padLength = 0;
    private byte[] data2 = null;

    /**
     * Set frame data before generate stream
     * 
     * @param payload
     *            The input payload.
     * @param off
     *            The offset of the payload data.
     * @param dLen
     *            The length of the payload data.
     */
    public void setData(byte[] payload, int off, int dLen) {
        // there is no pads, just set the payload data.
        data2 = new byte[dLen];
        if (dLen > 0) {
            System.arraycopy(payload, off, data2, 0, dLen);
        }
    }

    public int getPadLength() {
        return padLength;
    }

    public byte[] getData2() {
        return data2;
    }

    /**
     * Returns whether flag bit 0x1 is set.
     */
    public boolean isPadded() {
        return (getFlags() & 0x1) == 0x1;
    }

    /**
     * Sets flag bit 0x1.
     */
    public void setPadded() {
        setFlags(getFlags() | 0x1);
    }

    /**
     * Convert the frame data to byte data.
     */
    @Override
    public byte[] toBytes() {
        ByteStream data0 = new ByteStream();

        // Append padding length if exists
        if (padLength > 0) {
            data0.writeByte((byte) (padLength));
            setFlags(getFlags() | 0x8);
        }
        // Append the data
        data0.write(data2);
        // Append the padding
        if (padLength > 0) {
            data0.write(new byte[padLength]);
        }
        setType(0);
        setPayload(data0.toByteArray());
        return super.toBytes();
    }

    /**
     * Get the frame data from byte data.
     * 
     * @param data0
     *            the input data.
     */
    @Override
    public void fromBytes(byte[] data0) {
        // parse the header
        super.fromBytes(data0);
        // parse the data content
        ByteStream data1 = new ByteStream(getData());
        int dLen = getLength();

        // get the padding if exists
        if ((getFlags() & 0x8) == 0x8) {
            padLength = data1.readByte() & 0xFF;
            dLen = dLen - 1 - padLength;
            if (getPadLength() >= getLength()) {
                throw new AuthException(1,
                        "PROTOCOL_ERROR: Receive Data Frame with PadLength " + getPadLength()
                                + " more than dataLen " + dLen + ".");
            }

        }

        // get the data
        data2 = data1.readBytes(dLen);
    }
}
