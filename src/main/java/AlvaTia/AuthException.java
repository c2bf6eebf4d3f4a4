package AlvaTia;

/**
 * A component error with a numeric code; unchecked.
 */
class AuthException extends RuntimeException {
    private final int code;

    AuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    AuthException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }
}
