/*
 * Holds a byte array with a long offset and an int count, both zero unless the second constructor
 * sets the offset.
 */
package AlvaTia;

class ByteChunk {
    public byte[] bytes = null;
    public long offset = 0L;
    public int count = 0;

    public ByteChunk(byte[] bytes) {
        this.bytes = bytes;
    }

    public ByteChunk(byte[] bytes, long offset) {
        this.bytes = bytes;
        this.offset = offset;
    }
}
