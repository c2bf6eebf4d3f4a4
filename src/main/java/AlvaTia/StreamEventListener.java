/*
 * Declares callbacks for stream activity: messages, headers, errors, single records, record lists,
 * data payloads with timing, and named events; implementers must provide all seven on top of
 * BaseEventListener.
 */
package AlvaTia;

public abstract interface StreamEventListener extends BaseEventListener
{
	public abstract void onMessage(int flags, String message);
	public abstract void onHeader(String name, int errorCode, String errorMessage);
	public abstract void onError(int code, String description);
	public abstract void onRecord(int errorCode, String statusCode, String durationMs, String message, String value);
	public abstract void onRecordList(int errorCode, String errorMessage, String statusCode, String duration, String[] values);
	public abstract void onData(int errorCode, String errorMessage, String statusCode, String duration, long elapsedMs, int statusText, byte[] payload);
	public abstract void onEvent(int errorCode, String errorMessage, String notificationName, String eventName);
}
