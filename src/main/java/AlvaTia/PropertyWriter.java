package AlvaTia;

/**
 * Writes entries as a connection string "name=value;name=value" that PropertyReader reads back:
 * a value holding ';', a quote or spaces at its ends is quoted.
 */
final class PropertyWriter {
    private final StringBuilder text = new StringBuilder();

    void add(String name, String value) {
        if (this.text.length() > 0) {
            this.text.append(';');
        }
        this.text.append(name).append('=');
        if (value.indexOf(';') >= 0 || value.startsWith("'") || value.startsWith("\"") || !value.equals(value.trim())) {
            char quote = value.indexOf('"') >= 0 ? '\'' : '"';
            this.text.append(quote).append(value).append(quote);
        } else {
            this.text.append(value);
        }
    }

    String build() {
        return this.text.toString();
    }
}
