/*
 * Character buffer addressed by absolute offsets that start at BASE_OFFSET, with little-endian 16-
 * and 32-bit integers stored one byte per char. Each accessor subtracts BASE_OFFSET before
 * indexing the array.
 */
package AlvaTia;

class CharMemory
{
	private char[] buffer;
	private int size;
	
	public static int BASE_OFFSET = 5439552;
	
	public CharMemory(int size)
	{
		// Allocates size plus 24 chars; the cursors below start at buffer index size and size +
		// 12.
		this.buffer = new char[size + 12 + 12];
		this.size = size;
	}

	public ReadCursor startCursor()
	{
		return new ReadCursor(this, this.size + BASE_OFFSET);
	}

	public WriteCursor endCursor()
	{
		return new WriteCursor(this, this.size + BASE_OFFSET + 12);
	}

	public char[] readChars(int offset, int length)
	{
		char[] result = new char[length];
		for (int i = 0; i < length; i++)
		{
			result[i] = this.buffer[offset + i - BASE_OFFSET];
		}
		return result;
	}
	
	public void writeChars(int offset, char[] value)
	{
		for (int i = 0; i < value.length; i++)
		{
			this.buffer[offset + i - BASE_OFFSET] = value[i];
		}
	}
	
	public char charAt(int offset)
	{
		return this.buffer[offset - BASE_OFFSET];
	}
	
	public void setChar(int offset, char value)
	{
		this.buffer[offset - BASE_OFFSET] = value;
	}
	
	public long readUint32(int offset)
	{
		char part0 = charAt(offset);
		char part1 = charAt(offset + 1);
		char part2 = charAt(offset + 2);
		char part3 = charAt(offset + 3);
		// Each char is taken as one byte, low byte first; the 32-bit mask keeps the result
		// unsigned when the top byte sets the int sign bit.
		return (part0 + (part1 << 8) + (part2 << 16) + (part3 << 24)) & 0xFFFFFFFFL;
	}
	
	public void writeUint32(int offset, long value)
	{
		char part0 = (char) (value >>> 0 & 0xFF);
		char part1 = (char) (value >>> 8 & 0xFF);
		char part2 = (char) (value >>> 16 & 0xFF);
		char part3 = (char) (value >>> 24 & 0xFF);
		
		setChar(offset, part0);
		setChar(offset + 1, part1);
		setChar(offset + 2, part2);
		setChar(offset + 3, part3);
	}
	
	public int readUint16(int offset)
	{
		char part0 = charAt(offset);
		char part1 = charAt(offset + 1);
		return (part0 + (part1 << 8)) & 0xFFFF;
	}
	
	public void writeUint16(int offset, int value)
	{
		// Only the low 16 bits are kept: writing 0x1234 stores 0x34 at offset and 0x12 at offset +
		// 1.
		char part0 = (char) (value >>> 0 & 0xFF);
		char part1 = (char) (value >>> 8 & 0xFF);
		
		setChar(offset, part0);
		setChar(offset + 1, part1);
	}
}
