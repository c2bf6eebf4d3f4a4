/*
 * Extends BaseMessageWriter with one send method per message shape. Most shapes take a name, a
 * numeric code or both, followed by a fixed number of text fields. The larger shapes add raw
 * bytes, a string list, sizes, counts, booleans or flag arrays. The interface fixes only the arity
 * of each shape and leaves the encoding of the fields to implementers.
 */
package AlvaTia;

public interface ExtendedMessageWriter extends BaseMessageWriter {
	void sendCode(int code, String text);
	void sendNamed(String name, int code, String text);
	void sendIndexed(int index, String text);
	void sendRecord(String name, int code, String first, String second, String third);
	void sendBytes(String name, byte[] data);
	void sendBlob(String name, byte[] data);
	/**
	 * Mixes text fields with a boolean, a long value and a trailing flag.
	 */
	void sendFlagged(String name, String first, String second, boolean enabled, long value, String third, boolean flag);
	void sendExtended(String name, int code, String first, String second, String third);
	void sendList(String name, int code, String first, String second, String third, String[] items);
	/**
	 * The widest shape: text fields plus a size, a count, raw bytes and a flag array.
	 */
	void sendFullRecord(String name, int code, String first, String second, String third, long size, int count, byte[] data, boolean[] flags);
	void sendCounted(String name, int code, String text, int count);
	void sendPair(String name, int code, String first, String second, String third, String fourth);
	void sendPairAlt(String name, int code, String first, String second, String third, String fourth);
	void sendTagged(String name, int code, String first, String second, String third, String fourth);
	void sendTagged2(String name, int code, String first, String second, String third);
	void sendDetail(String name, int code, String first, String second, String third);
	void sendShort(String name, int code, String first, String second);
	void sendShortAlt(String name, int code, String first, String second);
	void sendLabel(String name, int code, String first, String second, String third);
	void sendLabeled(String name, int code, String first, String second, String third, String fourth);
	void sendTrailer(String name, int code, String first, String second, String third);
}
