/*
 * Holds a write cursor and two short flag fields, filled from HeaderData or copied; copy calls
 * duplicate on the cursor instead of reusing the reference.
 */
package AlvaTia;

class Header {
	
	public WriteCursor cursor;
	public short flagsA;
	public short flagsB;
	
	public Header() {}
	
	public Header( HeaderData data) {
		this.cursor = data.getCursor();
		this.flagsA = data.getFlagsA();
		this.flagsB = data.getFlagsB();
	}

	public Header copy() {
		Header copy = new Header();
		copy.flagsA = this.flagsA;
		copy.flagsB = this.flagsB;
		copy.cursor = this.cursor.duplicate();
		return copy;
	}
}
