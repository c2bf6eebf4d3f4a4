package AlvaTia;

/**
 * Builds driver errors from messages.
 */
public class ErrorFactory2 {
    public static DriverException create(DriverMessage message) {
        return createWithCause(null, message);
    }

    public static DriverException createWithCause(Exception cause, DriverMessage message) {
        return new DriverException(String.valueOf(message.getCode()), message.getMessage(), cause);
    }

    /** The unchecked form of a driver error, for code that can't declare it; the cause is the error. */
    public static RuntimeException create(DriverException error) {
        return new RuntimeException(error.getMessage(), error);
    }

    public static DriverException driverError(DriverMessage message) {
        return create(message);
    }

    public static DriverException internalError(DriverMessage message) {
        return create(message);
    }

    /** The error itself when it is a driver error, else a driver error that carries it. */
    public static DriverException fromThrowable(Throwable e) {
        if (e instanceof DriverException) {
            return (DriverException) e;
        }
        return new DriverException(null, e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
