/*
 * Packs a record into bytes and reads it back: an int length, a type byte, a flags byte, a short
 * sequence, then the data.
 */
package AlvaTia;

class RecordHeader
{
	/** Header data. */
	private int length = 0;
	/**
	 * length is set only by fromBytes; toBytes writes the data's length instead.
	 */
	private int type = 0;
	private int flags = 0;
	private int sequence = 0;
	private byte[] data = null;
	
	public int getLength()
	{
		return length;
	}
	
	public int getType()
	{
		return type;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	public int getSequence()
	{
		return sequence;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	/**
	 * The length slot is written as 0 first and overwritten at offset 0 once the data length is
	 * known. Type and flags keep only their low 8 bits, so type 300 is written as 44.
	 */
	public byte[] toBytes()
	{
		// Allocate buffer.
		PacketBuffer buf = new PacketBuffer();
		
		// Length.
		buf.writeInt(0);
		
		// Type.
		buf.writeByte((byte)type);
		
		// Flags.
		buf.writeByte((byte)flags);

		// Sequence.
		buf.writeShort(sequence);
		
		// Data.
		if (data != null) buf.writeBytes(data);
		
		// Set length.
		buf.putInt(0, (data == null ? 0 : data.length));
		
		return buf.toByteArray();
	}
	
	public void fromBytes(byte[] data)
	{
		// Create response buffer.
		PacketBuffer buf = new PacketBuffer(data);
		
		// Get length and type.
		length = buf.readInt();
		// Masking with 0xFF reads bytes 128 to 255 as non-negative, so a stored -1 becomes 255.
		type = buf.readByte() & 0xFF;
		flags = buf.readByte() & 0xFF;

		// Get sequence.
		sequence = buf.readShort();		
		
		// Get data.
		this.data = buf.readBytes(length);		
	}
}
