/*
 * Callback interface for paging events, with ten handler methods carrying status, messages, flags,
 * key/value pairs, timing, blobs, text, row counts and binary data.
 */
package AlvaTia;

public interface PagingEventListener {

	void onStatus(int status);

	void onMessage(int code, String message);

	void onFlags(int howMany, int index, boolean[] flags);

	void onPair(String key, String value);

	void onTriple(int length, String type, String key);

	void onTiming(int duration, long second, long nanos, int scale);

	void onBlob(byte[] data, String value, String type, String key, boolean[] nulls);

	void onText(String value);

	void onCount(int rowsAffected);

	void onBinary(int data, long binary, int decode, byte[] encode);

}
