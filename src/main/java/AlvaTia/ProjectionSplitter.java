package AlvaTia;

import java.util.ArrayList;

/**
 * Splits the arguments of a shell call, such as find's "{filter}, {projection}", at the commas
 * outside brackets and strings.
 */
final class ProjectionSplitter {
    private ProjectionSplitter() {
    }

    /** The trimmed arguments, or null for blank text; fails when a bracket or string is not closed. */
    static String[] split(String text) throws DriverException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        ArrayList<String> parts = new ArrayList<String>();
        int depth = 0;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == '\\') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{' || c == '[' || c == '(') {
                depth++;
            } else if (c == '}' || c == ']' || c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (quote != 0 || depth != 0) {
            throw ErrorMessages.newError("Unable to parse the json input, {0}.", text);
        }
        parts.add(text.substring(start).trim());
        return parts.toArray(new String[0]);
    }
}
