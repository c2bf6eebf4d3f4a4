package AlvaTia;

/**
 * A constant of a statement: a literal, or a parameter (?, @name) whose value is set later.
 */
public class ArgumentValue extends Expression {
    private final String name;
    private Literal value;

    public ArgumentValue(Literal value) {
        this.name = null;
        this.value = value;
    }

    public ArgumentValue(ValueType type, String text) {
        this(new Literal(type, text));
    }

    /**
     * A parameter, such as @p1 for the first '?'.
     */
    public ArgumentValue(String name) {
        this.name = name;
        this.value = null;
    }

    /** The parameter name, or the literal's text for a literal. */
    public String getName() {
        return name != null ? name : value.asString(null);
    }

    public boolean isParameter() {
        return name != null;
    }

    public void setValue(Literal value) {
        this.value = value;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isLiteral() {
        return value != null;
    }

    @Override
    public Literal getLiteral() {
        return value;
    }

    @Override
    public boolean hasValue() {
        return value != null;
    }

    @Override
    public Literal getValue() {
        return value;
    }

    /**
     * A parameter is its own copy, so the value bound to it holds in every copy of the tree.
     */
    @Override
    public Object clone() {
        if (name != null) {
            return this;
        }
        ArgumentValue copy = new ArgumentValue(name);
        copy.value = value == null ? null : (Literal) value.clone();
        return copy;
    }

    @Override
    public String toString() {
        return name != null ? name : value.toString();
    }
}
