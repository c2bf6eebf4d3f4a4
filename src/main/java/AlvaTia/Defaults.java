package AlvaTia;

/**
 * Constants of the log writers and of the byte holders.
 */
final class Defaults {
    /** The line break written after every log line. */
    static final byte[] CRLF = {'\r', '\n'};

    /** The empty byte array that byte fields start with (both names are in use). */
    static final byte[] DEFAULT_BYTES = new byte[0];
    static final byte[] EMPTY_BYTES = DEFAULT_BYTES;

    private Defaults() {
    }
}
