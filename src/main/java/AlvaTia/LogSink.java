package AlvaTia;

/**
 * The owner of a FileLogger: it supplies the values of the %name% variables of the log
 * directory and file name pattern, and is handed every piece of text or data written.
 */
interface LogSink {
    /** Appends the value of the variable to buf; false when the variable is not known. */
    boolean resolveVariable(StringBuffer buf, String name);

    /** Receives what was written to the log file whose extension (upper case, no dot) is type. */
    void write(String type, byte[] bytes);
}
