package AlvaTia;

/**
 * Message templates; {0}, {1}, ... are filled by DriverUtils.format.
 */
public class Messages {
    public static final String UNKNOWN_OPTION = "Unknown option: {0}.";
    public static final String MISSING_OPTION_VALUE = "Missing value for option: {0}.";
}
