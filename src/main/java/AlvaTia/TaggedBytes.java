/*
 * Pairs an integer tag with a byte array; the tag defaults to -1.
 */
package AlvaTia;

class TaggedBytes {

	public int tag = -1;
	public byte[] bytes = Defaults.DEFAULT_BYTES;
	
	public TaggedBytes(){
	}
	
	public TaggedBytes(int tag, byte[] bytes){
		this.tag = tag;
		this.bytes = bytes;
	}
}
