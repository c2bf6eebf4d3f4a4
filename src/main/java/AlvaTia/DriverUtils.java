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

    /** The file name of a path without its directory and extension. */
    public static String getBaseName(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension of a path's file name with its dot, or "" when it has none. */
    public static String getExtension(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    public static boolean fileExists(String path) {
        return path != null && new java.io.File(path).isFile();
    }

    /** Writes the text to the file in UTF-8, creating its directory when missing. */
    public static void writeTextFile(String text, String path) throws java.io.IOException {
        java.io.File file = new java.io.File(path).getAbsoluteFile();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** An identifier in its normal form: upper case, as unquoted SQL identifiers are. */
    public static String normalizeIdentifier(String name) {
        return name == null ? null : name.toUpperCase(java.util.Locale.ROOT);
    }
}
