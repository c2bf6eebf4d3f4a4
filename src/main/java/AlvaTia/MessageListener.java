package AlvaTia;

/**
 * <p>Receives messages, warnings and detailed messages, each with
 * a numeric code.</p>
 *
 */
public interface MessageListener {
  public void addMessage(int messageId, String message);
  public void addWarning(int errorCode, String message);
  public void addDetailedMessage(int errorCode, String message, String data);
}
