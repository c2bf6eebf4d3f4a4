package AlvaTia;

/**
 * SETTINGS frame for HTTP/3.
 */
class Http3Settings extends Element {
    private long maxFieldSectionSize = -1;              // The maximum field section size.
    private long qpackMaxTableCapacity = 0;             // The QPack dynamic table capacity.
    private long qpackMaxBlockedStreams = 10;           // The maximum number of streams that may be blocked.

    /**
     * Creates a SETTINGS frame.
     */
    public Http3Settings() {
        this.sequence = 4;
    }

    /**
     * Gets the maximum acceptable field section size.
     */
    public long getMaxFieldSectionSize() {
        return this.maxFieldSectionSize;
    }

    /**
     * Gets the QPack dynamic table capacity.
     */
    public long getQPackMaxTableCapacity() { return this.qpackMaxTableCapacity; }

    /**
     * Sets the QPack dynamic table capacity.
     * @param maxTableCapacity the maximum size of the dynamic table.
     */
    public void setQPackMaxTableCapacity(final long maxTableCapacity) {
        this.qpackMaxTableCapacity = maxTableCapacity;
    }

    /**
     * Gets the maximum number of blocked streams.
     */
    public long getQPackMaxBlockedStreams() {
        return this.qpackMaxBlockedStreams;
    }

    /**
     * Sets the maximum number of blocked streams.
     * @param maxBlockedStreams the maximum number of streams that may be blocked.
     */
    public void setQPackMaxBlockedStreams(final long maxBlockedStreams) {
        this.qpackMaxBlockedStreams = maxBlockedStreams;
    }

    /**
     * Prepares the frame data.
     */
    @Override
    protected void prepare() {
        PacketBuffer packet = new PacketBuffer();

        if (this.maxFieldSectionSize >= 0) {
            packet.writeVarInt(6L);                            // SETTINGS_MAX_FIELD_SECTION_SIZE, hex 06.
            packet.writeVarInt(this.maxFieldSectionSize);     // The maximum field section size.
        }

        if (this.qpackMaxTableCapacity > 0) {
            packet.writeVarInt(1L);                            // SETTINGS_QPACK_MAX_TABLE_CAPACITY, hex 01.
            packet.writeVarInt(this.qpackMaxTableCapacity);   // The maximum size of the dynamic table.
        }

        if (this.qpackMaxBlockedStreams > 0) {
            packet.writeVarInt(7L);                            // SETTINGS_QPACK_BLOCKED_STREAMS, hex 07.
            packet.writeVarInt(this.qpackMaxBlockedStreams);  // The maximum number of streams that may be blocked.
        }

        this.assignData((packet.toArray()));
    }

    /**
     * Processes the received data.
     */
    @Override
    protected void afterSetData() {
        PacketBuffer packet = new PacketBuffer(this.data);
        int offset = 0;

        while (offset < this.data.length) {
            long type = packet.readVarInt();
            offset += this.varIntLength(offset);
            long value = packet.readVarInt();
            offset += this.varIntLength(offset);

            if (type == 6)
                this.maxFieldSectionSize = value;
            else if (type == 1)
                this.qpackMaxTableCapacity = value;
            else if (type == 7)
                this.qpackMaxBlockedStreams = value;
        }
    }

    /**
     * Gets the encoded length of the variable-length integer starting at the given offset.
     */
    private int varIntLength(final int offset) {
        return 1 << ((this.data[offset] & 0xFF) >> 6);
    }

    /**
     * Gives a string representation of the element.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[Http3.Settings] Length(" + this.data.length + "), MaxFieldSectionSize(" + this.maxFieldSectionSize + "), ");
        builder.append("QPackMaxTableCapacity(" + this.qpackMaxTableCapacity + "), QPackMaxBlockedStreams(" + this.qpackMaxBlockedStreams + ")");
        return builder.toString();
    }
}
