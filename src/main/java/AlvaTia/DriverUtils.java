package AlvaTia;

/**
 * Small string helpers shared by the driver.
 */
public class DriverUtils {
    /** Replaces each {i} in the template with args[i]. */
    public static String format(String template, String[] args) {
        String result = template;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
