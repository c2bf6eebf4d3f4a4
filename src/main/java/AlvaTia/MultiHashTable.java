/*
 * Maps hashes of the next two, three and four input bytes to the last position seen with each, in
 * tables of 1024, 65536 and window-derived size. Callers run updateHashes first, read earlier
 * candidates through the get methods, then store the current position with setPosition, which
 * overwrites the slots just read.
 */
package AlvaTia;

final class MultiHashTable extends HashTableBase
{
	private final int mask;

	private final int[] shortTable = new int[1024];
	private final int[] mediumTable = new int[65536];
	private final int[] longTable;

	// Current hash table locations.
	private int shortIndex = 0;
	private int mediumIndex = 0;
	private int longIndex = 0;

	// Computes the long hash table size (a power of two) from the window size.
	static int tableSizeFor(int bits)
	{
		int n = bits - 1;
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;
		n |= n >>> 8;
		// Halving and forcing the low 16 bits gives at least 65536: a window of 1<<20 gives
		// 0xFFFFF, then 0x7FFFF, returning 524288, while 1<<26 passes the cap below and yields
		// 1<<24.
		n = (n >>> 1) | 0xFFFF;

		if (n > 16777216)
		{
			n >>>= 1;
		}

		return n + 1;
	}

	MultiHashTable(int parWindowSize)
	{
		this.longTable = new int[tableSizeFor(parWindowSize)];
		this.mask = this.longTable.length - 1;
	}

	void updateHashes(byte[] buffer, int readPos)
	{
		// Calculate the hash functions.
		int hash = byteHash[buffer[readPos] & 0xFF];
		hash = (hash ^ (buffer[readPos+1] & 0xFF));

		this.shortIndex = hash & 1023;
		// Shift binds tighter than XOR, so the third byte is moved up 8 bits before mixing; the
		// method reads buffer[readPos] through buffer[readPos+3], so four bytes must be available.
		hash = (hash ^ (buffer[readPos+2] & 0xFF) << 8);
		
		this.mediumIndex = hash & 65535;
		hash = (hash ^ (byteHash[buffer[readPos+3] & 0xFF] << 5));
			
		// Compute the long table index.
		this.longIndex = hash & this.mask;
	}

	int getShortMatch()
	{
		return this.shortTable[this.shortIndex];
	}

	int getMediumMatch()
	{
		return this.mediumTable[this.mediumIndex];
	}

	int getLongMatch()
	{
		return this.longTable[this.longIndex];
	}

	void setPosition(int parPosition)
	{
		this.shortTable[this.shortIndex] = parPosition;
		this.mediumTable[this.mediumIndex] = parPosition;
		this.longTable[this.longIndex] = parPosition;
	}

	void normalizeOffsets(int offset)
	{
		OffsetNormalizer.normalize(this.shortTable, offset);
		OffsetNormalizer.normalize(this.mediumTable, offset);
		OffsetNormalizer.normalize(this.longTable, offset);
	}

}
