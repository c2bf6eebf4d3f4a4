package AlvaTia;

/**
 * Constants of the log writers, and the empty byte array.
 */
final class Defaults {
    /** The line break written after every log line. */
    static final byte[] CRLF = {'\r', '\n'};

    /** The initial value of byte-array fields that hold no bytes yet. */
    static final byte[] EMPTY_BYTES = new byte[0];

    private Defaults() {
    }
}
