/*
 * Callbacks for errors, notices and warnings keyed by message id, plus raw byte and chunk output.
 */
package AlvaTia;

public interface MongoReplyHandler extends BaseHandler
{
	public void reportError(int messageId, String errorMessage);
	
	public void reportNotice(int messageId, String errorMessage);

    public void reportWarning(int messageId, String errorMessage);

    public void writeBytes(byte[] bytes);
    public void writeChunk(byte[] chunk);
}
