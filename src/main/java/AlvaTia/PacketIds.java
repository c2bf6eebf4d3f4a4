/*
 * Packet header with a version plus destination and source connection ids. readFrom and writeTo
 * use one fixed order: first byte, 32-bit version, then each id as a one-byte length followed by
 * its bytes, destination first.
 */
package AlvaTia;

class PacketIds extends PacketHeader {

	protected long version;
	protected byte[] destConnectionId;
	protected byte[] srcConnectionId;

	PacketIds() {
		super();
		version = 0;
		destConnectionId = ByteArrays.EMPTY;
		srcConnectionId = ByteArrays.EMPTY;
	}

	public byte[] getSrcConnectionId() {
		return srcConnectionId;
	}
	
	public byte[] getDestConnectionId() {
		return destConnectionId;
	}
	
	public void setVersion(long ver) {
		this.version = ver;
	}
	
	public void setSrcConnectionId(byte[] connId) {
		this.srcConnectionId = connId;
	}
	
	public void setDestConnectionId(byte[] connId) {
		this.destConnectionId = connId;
	}
	
	protected void readFrom(PacketBuffer bb) {
		firstByte = bb.readByte() & 0xFF;
		// Masking with 0xFFFFFFFFL keeps the version unsigned, so a raw int of -1 becomes
		// 4294967295.
		version = bb.readInt() & 0xFFFFFFFFL;
		
		// A zero length stores the shared empty array without reading. After masking, lengths
		// range from 0 to 255.
		int len = bb.readByte() & 0xFF;
		if (len == 0)
			destConnectionId = ByteArrays.EMPTY;
		else
			destConnectionId = bb.readBytes(len);
		
		len = bb.readByte() & 0xFF;
		if (len == 0)
			srcConnectionId = ByteArrays.EMPTY;
		else
			srcConnectionId = bb.readBytes(len);
	}

	protected void writeTo(PacketBuffer bb) {
		
		bb.writeByte(firstByte);
		bb.writeInt(version);
		
		bb.writeByte(destConnectionId.length);
		bb.writeBytes(destConnectionId);

		bb.writeByte(srcConnectionId.length);
		bb.writeBytes(srcConnectionId);
	}

	protected void describe(StringBuilder sb) {
		String ver = NameUtil.toHex(version, 4);
		String src = HexUtil.format(srcConnectionId);
		String dest = HexUtil.format(destConnectionId);
		sb.append("Ver(0x" + ver + "), Src("+src+"), Dest(" + dest + ")");
	}
}
