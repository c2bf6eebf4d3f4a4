package AlvaTia;

/**
 * The driver's own checked error: a source or error code and a message.
 */
public class DriverException extends Exception {
    private final String code;
    private boolean retryable;

    public DriverException(String code, String message) {
        this(code, message, null);
    }

    public DriverException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public DriverException setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }
}
