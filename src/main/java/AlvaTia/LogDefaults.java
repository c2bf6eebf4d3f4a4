package AlvaTia;

/**
 * Defaults of the log.
 */
final class LogDefaults {
    /** The category of lines logged without one of their own. */
    static final String DEFAULT_CATEGORY = "INFO";

    private LogDefaults() {
    }
}
