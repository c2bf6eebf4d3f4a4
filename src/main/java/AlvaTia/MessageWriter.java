/*
 * Writes fields under tag 65 with flags 192. It encodes the input first, then writes it as field
 * kind 0 for strings, 1 for raw bytes and 2 for hex.
 */
package AlvaTia;

class MessageWriter extends FieldWriter {
	
	public MessageWriter() {
		setTag(createTag(65L));
		setFlags(192);
	}

    public void writeString(String val) {
        byte[] bs = this.encodeString(val);
        super.writeField(bs, 0);
    }

    public void writeBytes(byte[] data) {
        byte[] bs = this.encodeBytes(data);
        super.writeField(bs, 1);
    }

    public void writeHex(String val) {
        byte[] bs = this.encodeHex(val);
        super.writeField(bs, 2);
    }
	
}
