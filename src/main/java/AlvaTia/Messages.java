package AlvaTia;

/**
 * Message templates; {0}, {1}, ... are filled by DriverUtils.format.
 */
public class Messages {
    public static final String UNKNOWN_OPTION = "Unknown option: {0}.";
    public static final String CONNECTION_CATEGORY = "Connection";
    public static final String KERBEROS = "Kerberos";
    public static final String MISSING_OPTION_VALUE = "Missing value for option: {0}.";
    public static final String LOG_CATEGORY = "SQL";
    /** Log category of the warnings about connection hierarchies (sys_connection_hierarchy). */
    public static final String HIERARCHY_WARNING = "Hierarchy";
    public static final String SYNTAX_ERROR_NEAR = "Syntax error near [{0}].";
    public static final String EXPECTED_TOKEN = "Expected [{0}] but found [{1}].";
    public static final String END_OF_STATEMENT = "end of statement";
    public static final String UNTERMINATED = "Unterminated {0} at position {1}.";
    public static final String VALUE_COUNT_MISMATCH = "The number of values does not match the number of columns.";

    /** Fills the template's {i} with String.valueOf(args[i]). */
    public static String format(String template, Object... args) {
        String[] values = new String[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return DriverUtils.format(template, values);
    }
}
