package AlvaTia;

/**
 * The text shown to the user for an error.
 */
public class ExceptionFormatter {
    /** The error's message, or its class name when it has none. */
    public static String format(Exception ex) {
        String message = ex.getMessage();
        return StringUtils.isEmpty(message) ? ex.getClass().getName() : message;
    }
}
