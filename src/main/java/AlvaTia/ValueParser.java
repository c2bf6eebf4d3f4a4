package AlvaTia;

/**
 * Reads option and literal values given as text.
 */
public class ValueParser {
    /** A value enclosed in double quotes loses them; any other value is kept as it is. */
    public static String parse(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
