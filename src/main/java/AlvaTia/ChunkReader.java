/*
 * Callback interface that receives a byte array together with a position and an emptySpace count.
 */
package AlvaTia;

public interface ChunkReader {
	public boolean consume(byte[] data, int position, int emptySpace) throws Exception;
}
