package AlvaTia;

import java.util.Hashtable;

/**
 * The functions users have added, by upper-case name, for every connection of the process.
 */
public class FunctionRegistry {
    private static final Hashtable<String, UserFunction> FUNCTIONS = new Hashtable<String, UserFunction>();

    public static void register(UserFunction function) throws DriverException {
        if (function == null || StringUtils.isEmpty(function.getName())) {
            throw new DriverException("FunctionRegistry", "A user function must have a name.");
        }
        FUNCTIONS.put(function.getName().toUpperCase(), function);
    }
}
