/*
 * Logging interface. Event, warning and error calls take a method and a file, with or without a
 * line number. Other calls log a code with a message, a name and value pair, four-field entries,
 * plain messages or a full record, and flush is also declared.
 */
package AlvaTia;

public interface StatusSink
{
	public void logEventWithCode(String method, String file, int line, String msg);
	public void logEvent(String method, String file, String msg);
	public void flush();
	public void logWarningWithCode(String method, String file, int line, String msg);
	public void logCodeMessage(int code, String msg);
	public void logPair(String name, String value); 
	public void logQuad(String name, String value, String warning, String error);
	public void logWarning(String method, String file, String msg);
	public void logError(String method, String file, String msg);
	public void logMessage(String string);
	public void logWarningQuad(String caption, String name, String value, String msg); 
	public void logFullRecord(int success, String method, int code, String format, String args, String trace, String exception_message, int isWarning);
}
