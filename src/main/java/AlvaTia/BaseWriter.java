/*
 * Writer contract for free-text comments and named binary blobs that carry a type, a format and a
 * flag array.
 */
package AlvaTia;

public interface BaseWriter {
	void writeComment(String text);
	void writeBlob(byte[] data, String name, String type, String format, boolean[] flags);
}
