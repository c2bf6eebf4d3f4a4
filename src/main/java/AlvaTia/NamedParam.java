package AlvaTia;

/**
 * A value bound to a named statement parameter.
 */
public class NamedParam {
    private final String name;
    private final Object value;

    public NamedParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    /** The connection's date-time settings the value is read with; null: the defaults. */
    private ReadLevel typeSettings;

    /** Takes the connection's date-time settings for reading the value. */
    public void applyTypeSettings(ReadLevel settings) {
        this.typeSettings = settings;
    }

    public ReadLevel getTypeSettings() {
        return this.typeSettings;
    }
}
