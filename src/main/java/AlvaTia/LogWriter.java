package AlvaTia;

/**
 * A log destination: log lines, and data written to files beside the log.
 */
interface LogWriter {
    /** Writes bytes to the data file of the log (extension ".dat" followed by suffix). */
    void writeDataFile(String suffix, byte[] bytes, int offset, int length);

    /** Writes bytes to the file of the log with the given suffix. */
    void writeFrom(String suffix, byte[] bytes, int offset, int length);

    boolean isEnabled();

    int getLevel();

    /** Writes one line of the given level; source names where it comes from. */
    void log(int level, String message, String source);
}
