package AlvaTia;

/**
 * A logger that writes the messages of the levels up to its own.
 */
public interface LevelLogger {
    boolean isLoggable(int level);

    /** Logs the format with {0}, {1}, ... filled from args. */
    void log(int level, String category, String format, Object... args);
}
