/*
 * Holds one record of a binary layout: an int count, a 32-byte prefix, a length-prefixed suffix,
 * an int offset, a mode byte and an optional extension list. The getters pull single values out of
 * the extensions by numeric id and fall back to fixed defaults (count, -1, null or an empty array)
 * when that id is absent.
 */
package AlvaTia;

class SerializedBlock {
    public int count = 0;
    public byte[] prefix = Defaults.EMPTY_BYTE_ARRAY;
    public byte[] suffix = Defaults.EMPTY_BYTE_ARRAY;
    public int offset = 0;
    public byte stringMode = 0;
    public ExtensionList extensions = new ExtensionList();

    /**
     * offset is an in/out cursor: reading starts at offset[0] and the bytes consumed are added
     * back, so successive calls can read consecutive records from one array.
     */
    public void deserialize(byte[] data, int[] offset) {
        BinaryBuffer reader = new BinaryBuffer(data, offset[0], data.length - offset[0]);

        this.count = reader.readInt();
        this.prefix = reader.readBytes(32);
        this.suffix = reader.readBytes(reader.readByte());
        this.offset = reader.readInt();
        this.stringMode = reader.readByte();

        int remaining = reader.available();
        // Extensions are read only when at least two bytes remain after the fixed fields;
        // otherwise the list keeps its previous contents.
        if (remaining >= 2) {
            this.extensions.read(reader);
        }

        offset[0] += reader.getReadCount();
    }

    public byte[] serialize() {
        BinaryBuffer writer = new BinaryBuffer();

        writer.writeInt(this.count);
        writer.writeBytes(this.prefix);
        if (this.suffix != null && this.suffix.length > 0) {
            writer.writeLength(this.suffix.length);
            writer.writeBytes(this.suffix);
        } else {
            writer.writeLength(0);
        }
        writer.writeInt(this.offset);
        writer.writeByte(this.stringMode);

        writer.writeBytes(this.extensions.toByteArray());

        return writer.toByteArray();
    }

    public boolean hasExtension(int id) {
        return this.extensions.contains(id);
    }

    public int getPrimaryValue() {
        Extension ext = this.extensions.get(43);
        return (ext == null) ? this.count : ext.getValue();
    }

    public int getAuxValue() {
        Extension ext = this.extensions.get(41);
        return (ext == null) ? -1 : ext.getAuxValue();
    }

    public int getExtraValue() {
        Extension ext = this.extensions.get(51);
        return (ext == null) ? -1 : ext.getExtraValue();
    }

    public ExtraInfo getExtraInfo() {
        Extension ext = this.extensions.get(51);
        return (ext == null) ? null : ext.getExtraInfo();
    }

    public byte[] getPayload() {
        Extension ext = this.extensions.get(44);
        return (ext == null) ? Defaults.EMPTY_BYTE_ARRAY : ext.getData();
    }
}
