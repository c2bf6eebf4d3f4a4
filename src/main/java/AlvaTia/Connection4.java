package AlvaTia;

/**
 * Logger of a connection.
 */
public interface Connection4 {
    void log(int level, String category, String message);

    /** Logs the pattern with {0}, {1}, ... filled from args. */
    default void log(int level, String category, String pattern, Object[] args) {
        this.log(level, category, Messages.format(pattern, args));
    }

    default void logException(int level, String category, Exception ex) {
        this.log(level, category, StringUtils.stackTraceOf(ex));
    }

    /** True when messages of this level and category are written; every level is by default. */
    default boolean isEnabled(int level, String category) {
        return true;
    }
}
