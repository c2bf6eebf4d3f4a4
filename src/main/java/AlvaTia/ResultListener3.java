/*
 * Callback that receives status codes and typed, identified blocks of data bytes.
 */
package AlvaTia;

public interface ResultListener3 {
	
	void onStatus(int status);
	
	void onData(int type, String id, byte[] data);
}
