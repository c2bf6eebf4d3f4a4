package AlvaTia;

/**
 * Finds the value given to a statement parameter (@p1 for the first '?', or @name).
 */
final class ParameterLookup {
    private ParameterLookup() {
    }

    /** The parameter of that name, without regard to case, or null. */
    static NamedParam find(ExecuteOptions parameters, String name) {
        if (parameters == null || name == null) {
            return null;
        }
        for (int i = 0; i < parameters.size(); i++) {
            NamedParam param = parameters.get(i);
            if (param != null && name.equalsIgnoreCase(param.getName())) {
                return param;
            }
        }
        return null;
    }

    /** A parameter's value as a literal of the statement: number, boolean, null or text. */
    static Literal toLiteral(Object value) {
        if (value == null) {
            return Literal.nullValue();
        }
        if (value instanceof Number) {
            return new Literal(ValueType.NUMBER, value.toString());
        }
        if (value instanceof Boolean) {
            return new Literal(ValueType.BOOLEAN, value.toString());
        }
        return new Literal(ValueType.STRING, value.toString());
    }
}
