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
            // a value bound by position n (named "n") is the one of the n-th '?' (@pn)
            if (param != null && name.equalsIgnoreCase("@p" + param.getName())) {
                return param;
            }
        }
        return null;
    }
}
