package AlvaTia;

/**
 * Told of a problem that does not stop the work, such as input that could not be read; the level
 * is the log verbosity it belongs to.
 */
interface WarningListener {
    void onMessage(String message, int level);
}
