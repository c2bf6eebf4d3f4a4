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

    /**
     * The 24 hex digits of an ObjectId written as ObjectId('...') (or ObjectId("...")), or, with
     * the IMPLICIT ObjectIDFormat, as the bare 24 hex digits; null for any other text.
     */
    public static String parseObjectId(String text, NamingMode format) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.startsWith("ObjectId(") && value.endsWith(")")) {
            value = value.substring(9, value.length() - 1).trim();
            if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"') && value.charAt(value.length() - 1) == value.charAt(0)) {
                value = value.substring(1, value.length() - 1);
            }
        } else if (format != NamingMode.IMPLICIT) {
            return null;
        }
        return value.matches("[0-9a-fA-F]{24}") ? value : null;
    }
}
