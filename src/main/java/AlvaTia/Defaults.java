package AlvaTia;

/**
 * Constants of the log writers.
 */
final class Defaults {
    /** The line break written after every log line. */
    static final byte[] CRLF = {'\r', '\n'};

    private Defaults() {
    }
}
