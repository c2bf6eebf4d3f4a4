package AlvaTia;

/**
 * A literal value: its kind and its text.
 */
public class Literal implements Copyable {
    private final ValueType valueType;
    private final String text;

    public Literal(ValueType valueType, String text) {
        this.valueType = valueType;
        this.text = text;
    }

    public static Literal nullValue() {
        return new Literal(ValueType.NULL, null);
    }

    public ValueType getValueType() {
        return valueType;
    }

    public boolean isNull() {
        return valueType == ValueType.NULL;
    }

    /**
     * The java.sql.Types code of the value: VARCHAR, INTEGER, BIGINT, DOUBLE, BOOLEAN or NULL.
     */
    public int getType() {
        switch (valueType) {
            case STRING:
                return 12;
            case BOOLEAN:
                return 16;
            case NUMBER:
                if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                    return 8;
                }
                return text.length() > 9 ? -5 : 4;
            default:
                return 0;
        }
    }

    public String asString(String defaultValue) {
        return text == null ? defaultValue : text;
    }

    @Override
    public Object clone() {
        return new Literal(valueType, text);
    }

    @Override
    public String toString() {
        return ConnectionCore.describeStatus(this, null);
    }

    /** The value as a Java object: text, Boolean, Integer, Long or Double by its kind; null for NULL. */
    public Object getValue() {
        switch (valueType) {
            case BOOLEAN:
                return Boolean.valueOf(text);
            case NUMBER:
                switch (getType()) {
                    case 4: return Integer.valueOf(text);
                    case -5: return text.length() > 18 ? (Object) new java.math.BigDecimal(text) : (Object) Long.valueOf(text);
                    default: return Double.valueOf(text);
                }
            case STRING:
                return text;
            default:
                return null;
        }
    }
}
