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
}
