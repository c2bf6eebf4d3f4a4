package AlvaTia;

/**
 * A cursor over a table of connection-property definitions, one property (19 strings) at a time.
 */
public class PropertyDefinitions {
    private static final int WIDTH = 19;

    private final String[] values;
    private int position = -WIDTH;

    public PropertyDefinitions(String[] values) {
        this.values = values;
    }

    /** Moves to the next property; false after the last. */
    public boolean next() {
        this.position += WIDTH;
        return this.position + WIDTH <= this.values.length;
    }

    /** String i of the current property (0 name, 1 label, 2 type, 3 default, 4 values, 5 description, ...). */
    public String get(int i) {
        return this.values[this.position + i];
    }

    /** Whether the current property is a documented one. */
    public boolean isVisible() {
        return "true".equalsIgnoreCase(this.get(8));
    }
}
