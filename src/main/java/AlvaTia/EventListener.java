package AlvaTia;

/**
 * Receives the events of an operation: flag changes and item events with their error code.
 */
public interface EventListener {
    void notifyFlags(int flags, int errorCode, boolean[] flagsToSet);

    void notifyEvent(int errorCode, String errorMessage, String dateTime, long itemId, String itemCode, String itemName,
                     String itemData);
}
