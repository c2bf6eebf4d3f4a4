package AlvaTia;

/**
 * Progress listener.
 */
public interface ProgressListener {
    /**
     * Message notifier.
     * @param type message type
     * @param message user message
     */
    void onMessage(int type, String message);

    /**
     * Progress notifier.
     * @param caption progress caption
     * @param message user message
     * @param progress progress value
     */
    void onProgress(String caption, String message, int progress);

    /**
     * Event notifier.
     */
    void onEvent(String params, String type);
}
