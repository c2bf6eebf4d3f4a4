package AlvaTia;

/**
 * Message bundles: translation of templates, then {i} filled with the arguments.
 */
public class MessageBundles {
    public static final String DEFAULT_BUNDLE = "default";

    private static String language = "en";

    /** The language of the driver's messages. */
    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String format(MessageTranslator translator, String pattern, Object... params) {
        String template = translator == null ? pattern : translator.translate(DEFAULT_BUNDLE, pattern);
        String[] args = new String[params == null ? 0 : params.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(params[i]);
        }
        return DriverUtils.format(template, args);
    }
}
