/*
 * Callbacks for messages, events, data chunks with a multi-part flag, warnings, errors and close.
 */
package AlvaTia;

public interface EventHandler extends BaseWriter
{
	void onMessage(int code, String description);

	void onEvent(String callbackId, int socketId, String socketData);

	void onData(byte[] data, boolean isMultiPart);

	void onWarning(int code, String description);

	void onError(int code, String description);

	void onClose();
}
