/*
 * Holds the adaptive probability tables and repeat distances for an LZMA-style coder, together
 * with its range coder, plus abstract inner holders for the length tables and literal tables.
 * reset sets the four repeat distances to zero, resets the range coder and reinitializes every
 * table through ProbabilityTables.init, leaving the state ready for a new stream. Subclasses
 * supply the coding logic that reads and updates these shared tables.
 */
package AlvaTia;

// Shared probability state for the LZMA coder
abstract class LzmaCoderState {
	/**
	 * Mask for positions inside the dictionary; for example, dictSizeBits 16 gives 0xFFFF.
	 */
	final int dictMask;
	
	final int[] reps = new int[4];
	final RangeCoder rangeCoder = new RangeCoder();
	final short[][] isMatch = new short[12][16];
	final short[] isRep = new short[12];
	final short[] isRepG0 = new short[12];
	final short[] isRepG1 = new short[12];
	final short[] isRepG2 = new short[12];
	final short[][] isRep0Long = new short[12][16];
	final short[][] posSlot = new short[4][64];
	/**
	 * Ten tables whose sizes double every second entry, from 2 up to 32.
	 */
	final short[][] posDecoders = new short[][] {
		new short[2],    new short[2],    new short[4],    new short[4],
		new short[8],    new short[8],    new short[16],   new short[16],
		new short[32],   new short[32]
	};
	final short[] align = new short[16];
	
	/**
	 * Picks one of the four posSlot tables from a match length: 2 gives 0, 3 gives 1, 4 gives 2,
	 * and 5 or more gives 3.
	 */
	static final int lenToPosState(int len) {
		return len < 6 ? len - 2 : 3;
	}
	
	LzmaCoderState(int dictSizeBits) {
		this.dictMask = (1 << dictSizeBits) - 1;
	}
	
	void reset() {
		this.reps[0] = 0;
		this.reps[1] = 0;
		this.reps[2] = 0;
		this.reps[3] = 0;
		this.rangeCoder.reset();
		
		for (int i = 0; i < this.isMatch.length; i++)
			ProbabilityTables.init(this.isMatch[i]);
		
		ProbabilityTables.init(this.isRep);
		ProbabilityTables.init(this.isRepG0);
		ProbabilityTables.init(this.isRepG1);
		ProbabilityTables.init(this.isRepG2);
		
		for (int i = 0; i < this.isRep0Long.length; i++)
			ProbabilityTables.init(this.isRep0Long[i]);
		
		for (int i = 0; i < this.posSlot.length; i++)
			ProbabilityTables.init(this.posSlot[i]);
		
		for (int i = 0; i < this.posDecoders.length; i++)
			ProbabilityTables.init(this.posDecoders[i]);
		
		ProbabilityTables.init(this.align);
	}
	
	abstract class LenDecoder {
		final short[] choice = new short[2];
		final short[][] lowCoder = new short[16][8];
		final short[][] midCoder = new short[16][8];
		final short[] highCoder = new short[256];
		
		/**
		 * Reinitializes the choice table, each low and mid table, and the high table.
		 */
		void reset() {
			ProbabilityTables.init(this.choice);
			
			for (int i = 0; i < this.lowCoder.length; i++)
				ProbabilityTables.init(this.lowCoder[i]);
			
			for (int i = 0; i < this.lowCoder.length; i++)
				ProbabilityTables.init(this.midCoder[i]);
			
			ProbabilityTables.init(this.highCoder);
		}
	}
	
	abstract class LiteralDecoder {
		private final int numBits;
		private final int posMask;
		
		LiteralDecoder(int numBits, int posBits) {
			this.numBits = numBits;
			this.posMask = (1 << posBits) - 1;
		}
		
		/**
		 * Selects a literal sub-table from the top numBits of the previous byte and the low
		 * posBits of the position. For example, numBits 3, posBits 0 and prevByte 0xE0 give 7.
		 */
		final int getSubcoder(int prevByte, int pos) {
			return (prevByte >> (8 - this.numBits))
					+ ((pos & this.posMask) << this.numBits);
		}
		
		abstract class LiteralCoder {
			final short[] probs = new short[0x300];
			
			void reset() {
				ProbabilityTables.init(this.probs);
			}
		}
	}
}
