/*
 * Name list paired with a projection spec that is split into a start marker and projection text,
 * each defaulting to "{}" when absent. parseFields reads the projection text as a brace-enclosed
 * list of names, each optionally followed by a colon and a one-digit value, and returns a
 * NamedFlag for each name. A value of 0 marks that field inactive. For example, {a:1,b:0} gives a
 * with its active flag untouched and b with active set to false.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

final class ProjectionExpression extends NameList{

    private String startMarker = "{}";
    private String projectionText = "{}";

    private boolean isEnabled;

    public ProjectionExpression(
        List<String> nameParts, String projection, boolean isEnabled) throws DriverException {

        super(nameParts);
        this.isEnabled = isEnabled;

        // Two or more parts set both the marker and the text, a single part sets only the marker,
        // and a null result keeps the defaults.
        String[] parts = ProjectionSplitter.split(projection);
        if (parts != null) {
            if (parts.length > 1) {
                    startMarker      = parts[0];
                    projectionText   = parts[1];
            } else if (parts.length > 0) {
                    startMarker      = parts[0];
            }
        }
    }

    public ProjectionExpression(List<String> nameParts, String startMarker,
        String projectionText) {

        super(nameParts);
        this.startMarker = startMarker;
        this.projectionText = projectionText;
    }

    public String getStartMarker() {
        return startMarker;
    }

    public String getProjectionText() {
        return projectionText;
    }

    /**
     * Text before the first '{' is skipped, and once '}' sets the done state, no case matches, so
     * the rest of the text is ignored.
     */
    public ArrayList<NamedFlag> parseFields() {

        final int STATE_OUTSIDE_BRACES = 1;
        final int STATE_INSIDE_BRACES  = 2;
        final int STATE_INSIDE_VALUE   = 3;
        final int STATE_FIELD_COMPLETE = 4;
        final int STATE_DONE           = 5;

    	int state = STATE_OUTSIDE_BRACES;
    	int i = 0;
        final int endIndex = projectionText.length() - 1;
    	char c;
        NamedFlag field = null;
        ArrayList<NamedFlag> fields = new ArrayList<>();

    	while (i <= endIndex) {
    		c = projectionText.charAt(i);
            switch (state) {

                case STATE_OUTSIDE_BRACES:
                    if (c == '{') {
                        state = STATE_INSIDE_BRACES;
                    }
                    break;

                case STATE_INSIDE_BRACES:
                    if (c == ':') {
                        state = STATE_INSIDE_VALUE;

                    } else if (c == ',') {
                        state = STATE_FIELD_COMPLETE;
                        // A comma with no name before it, as in "{,a}", reaches the field-complete
                        // state with a null field and fails the notNull check.
                        --i; // handle the same character again in the next state

                    } else if (c == '}') {
                        // A pending name without a value is added as-is, so "{a,b}" gives two
                        // fields whose active flags are untouched.
                        if (field != null) {
                            fields.add(field);
                            field = null;
                        }
                        state = STATE_DONE;

                    } else {
                        // Whitespace before a name is skipped, but whitespace after the name
                        // starts is kept, so "{a :1}" gives the name "a ".
                        if (field == null && !Character.isWhitespace(c)) {
                            field = new NamedFlag();
                        }

                        if (field != null) {
                            // a doubled quote stands for one quote character
                            if (c == '"') {
                                if (   i + 1 <= endIndex
                                    && projectionText.charAt(i + 1) == '"') {

                                    field.name += c;
                                }
                            } else {
                                field.name += c;
                            }
                        }
                    }
                    break;

                // Characters before the first digit are skipped. The next character must then be
                // ',' or '}', so "{a:10}" or "{a:1 }" throws.
                case STATE_INSIDE_VALUE:
                    if (Character.isDigit(c)) {
                        if (c == '0') {
                            field.active = false;
                        }
                        state = STATE_FIELD_COMPLETE;
                    }
                    break;

                case STATE_FIELD_COMPLETE:
                    Checks.notNull(field, "field");
                    fields.add(field);
                    field = null;

                    if (c == ',') {
                        state = STATE_INSIDE_BRACES;

                    } else if (c == '}') {
                        state = STATE_DONE;

                    } else {

                		String err = StringUtils.format("Invalid projection '{0}'.",
                			new String[] { projectionText });

            			throw new IllegalArgumentException(err);
            		}
                    break;

            }
            ++i;

        }
        return fields;
    }

    public boolean isEnabled() {
    	return isEnabled;
    }
}
