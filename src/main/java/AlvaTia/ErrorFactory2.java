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

    /** The cause itself when it is a driver error, else a driver error of the message (or the cause's text) carrying it. */
    public static DriverException wrap(Exception cause, DriverMessage message) {
        if (cause instanceof DriverException) {
            return (DriverException) cause;
        }
        String text = message.getMessage() != null ? message.getMessage() : (cause.getMessage() != null ? cause.getMessage() : cause.toString());
        return new DriverException(String.valueOf(message.getCode()), text, cause);
    }

    /** The innermost cause of an error (the error itself when it has none). */
    public static Throwable rootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    /** The code of a driver error (e.g. the server's error code), else null. */
    public static String errorCode(Throwable e) {
        return e instanceof DriverException ? ((DriverException) e).getCode() : null;
    }

    /** Whether an error only says that the call was interrupted or cancelled. */
    public static boolean isIgnorable(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof InterruptedException || t instanceof java.util.concurrent.CancellationException
                    || t instanceof java.io.InterruptedIOException && !(t instanceof java.net.SocketTimeoutException)) {
                return true;
            }
        }
        return false;
    }
}
