/*
 * Listener that extends BaseWriter with event callbacks, which carry a level and message with
 * optional detail, and a flags callback.
 */
package AlvaTia;

public interface StorageListener extends BaseWriter {
    void onEvent(int level, String msg);
    void onEventDetail(int level, String msg, String detail);
    void onFlags(String displayId, boolean[] retval);
}
