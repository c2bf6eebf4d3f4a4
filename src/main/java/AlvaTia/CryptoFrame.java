/*
 * A CRYPTO frame of type 6, serialized through PacketBuffer as a varint offset followed by
 * length-prefixed data.
 */
package AlvaTia;

class CryptoFrame extends Frame {
	
	public long offset;
	public byte[] data;
	
    public CryptoFrame() {
        frameType = 6;
    }
    
    public CryptoFrame(long xoffset, byte[] xdata) {
        frameType = 6;
    	offset = xoffset;
    	data = xdata;
    }

    @Override
    public void readFrom( PacketBuffer bb) {
    	offset = bb.readVarInt();
    	long length = bb.readVarInt();
    	// Lengths outside int range are rejected because readBytes takes an int.
    	if (length < 0 || length > Integer.MAX_VALUE) {
    		throw new IllegalArgumentException("Invalid CRYPTO frame length: " + length);
    	}
    	data = bb.readBytes((int) length);
    }

    @Override
    public void writeTo( PacketBuffer bb) {
    	// writeTo emits the type byte itself, while readFrom expects that byte to be consumed
    	// already.
    	bb.writeByte(6);
    	bb.writeVarInt(offset);
    	bb.writeLengthPrefixed(data);

    }

    @Override
    public String toString() {
        return "CRYPTO: (Offset: "+offset+", Length: "+data.length+")";
    }
    
}
