package AlvaTia;

/**
 * Reads the entries of a connection string "name=value;name=value", where a value may be quoted
 * with ' or " (the way Connection2 reads its string).
 */
final class PropertyReader {
    private final String text;
    private int position;

    PropertyReader(String text) {
        this.text = text == null ? "" : text;
    }

    /** The next entry, or null after the last. */
    Property next() {
        String s = this.text;
        int n = s.length();
        while (this.position < n) {
            int eq = s.indexOf('=', this.position);
            if (eq < 0) {
                this.position = n;
                return null;
            }
            String name = s.substring(this.position, eq).trim();
            int start = eq + 1;
            while (start < n && s.charAt(start) == ' ') {
                start++;
            }
            String value;
            if (start < n && (s.charAt(start) == '\'' || s.charAt(start) == '"')) {
                int close = s.indexOf(s.charAt(start), start + 1);
                if (close < 0) {
                    close = n;
                }
                value = s.substring(start + 1, close);
                int semi = s.indexOf(';', close);
                this.position = semi < 0 ? n : semi + 1;
            } else {
                int semi = s.indexOf(';', start);
                value = s.substring(start, semi < 0 ? n : semi).trim();
                this.position = semi < 0 ? n : semi + 1;
            }
            if (name.startsWith(";")) {
                name = name.substring(1).trim();
            }
            if (name.length() > 0) {
                return new Property(name, value);
            }
        }
        return null;
    }
}
