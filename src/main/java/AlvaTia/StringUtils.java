package AlvaTia;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Static string helpers shared by the driver.
 */
public class StringUtils {

    /** Certificate store types, in the order of their codes. */
    private static final String[] CERT_TYPES = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
        "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_FILE", "SSHPUBLIC_KEY_BLOB",
        "P7BFILE", "PPKFILE", "XMLFILE", "XMLBLOB", "BCFKSFILE", "BCFKSBLOB", "PPKBLOB"};

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Null-safe, case-insensitive equality. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Null-safe equality. */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Case-insensitive equality of command names. */
    public static boolean matches(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null || s.length() < prefix.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        if (s == null || suffix == null || s.length() < suffix.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String stringOrDefault(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    /** Parses an integer; null or empty text gives the default, other bad text throws. */
    public static int toIntOrDefault(String s, int defaultValue) throws DriverException {
        if (isBlank(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new DriverException("StringUtils", "'" + s + "' is not a valid integer.");
        }
    }

    /** Parses a boolean (true/false, yes/no, on/off, 1/0); null or empty gives the default, other text throws. */
    public static boolean toBooleanOrDefault(String s, boolean defaultValue) throws DriverException {
        if (isBlank(s)) {
            return defaultValue;
        }
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) {
            return false;
        }
        throw new DriverException("StringUtils", "'" + s + "' is not a valid boolean.");
    }

    /** Like toBooleanOrDefault, but bad text gives the default. */
    public static boolean toBoolean(String s, boolean defaultValue) {
        try {
            return toBooleanOrDefault(s, defaultValue);
        } catch (DriverException e) {
            return defaultValue;
        }
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return toBoolean(s, defaultValue);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Code of a certificate store type name; an empty name is USER (0). */
    public static int parseCertType(String s) throws DriverException {
        if (isBlank(s)) {
            return 0;
        }
        for (int i = 0; i < CERT_TYPES.length; i++) {
            if (CERT_TYPES[i].equalsIgnoreCase(s.trim())) {
                return i;
            }
        }
        throw new DriverException("StringUtils", "'" + s + "' is not a valid certificate store type.");
    }

    /** Splits on a separator string; empty parts are kept. */
    public static String[] split(String s, String separator) {
        return split(s, false, separator);
    }

    public static String[] split(String s, char separator) {
        return split(s, false, String.valueOf(separator));
    }

    /** Splits on a separator string, dropping empty parts when asked. */
    public static String[] split(String s, boolean removeEmpty, String separator) {
        ArrayList<String> parts = new ArrayList<String>();
        if (s == null) {
            return new String[0];
        }
        int start = 0;
        while (true) {
            int idx = s.indexOf(separator, start);
            String part = idx < 0 ? s.substring(start) : s.substring(start, idx);
            if (!removeEmpty || part.length() > 0) {
                parts.add(part);
            }
            if (idx < 0) {
                break;
            }
            start = idx + separator.length();
        }
        return parts.toArray(new String[0]);
    }

    /** Splits on a separator string and trims each part. */
    public static String[] splitAndTrim(String s, boolean removeEmpty, String separator) {
        String[] parts = split(s, false, separator);
        ArrayList<String> result = new ArrayList<String>();
        for (String part : parts) {
            part = part.trim();
            if (!removeEmpty || part.length() > 0) {
                result.add(part);
            }
        }
        return result.toArray(new String[0]);
    }

    /** Replaces each {i} in the template with args[i]. */
    public static String format(String template, String[] args) {
        return DriverUtils.format(template, args);
    }

    public static String formatMessage(String template, String[] args) {
        return DriverUtils.format(template, args);
    }

    public static String stripTrailingChar(String s, char c) {
        if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == c) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String stackTrace(Exception ex) {
        StringWriter out = new StringWriter();
        ex.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String stackTraceOf(Exception ex) {
        return stackTrace(ex);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(java.io.ByteArrayInputStream stream) {
        return stream.readAllBytes();
    }

    public static String encodeBase64(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Writes count bytes of src as hex digits (ASCII) into dst. */
    public static void encodeHex(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count, boolean upperCase) {
        for (int i = 0; i < count; i++) {
            int b = src[srcOffset + i];
            char hi = HEX[(b >> 4) & 0xF];
            char lo = HEX[b & 0xF];
            dst[dstOffset + i * 2] = (byte) (upperCase ? Character.toUpperCase(hi) : hi);
            dst[dstOffset + i * 2 + 1] = (byte) (upperCase ? Character.toUpperCase(lo) : lo);
        }
    }

    public static String defaultIfNull(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static String toBase64(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** The bytes of a hex text (as the BSON decoder renders binary values). */
    public static byte[] fromHexString(String hex) {
        return java.util.HexFormat.of().parseHex(hex);
    }

    /** The message of an exception, or its class name when it has none. */
    public static String errorMessage(Exception ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    /** The value as text; null gives "null". */
    public static String asString(Object value) {
        return String.valueOf(value);
    }

    /** The code of c as hex digits, at least width of them. */
    public static String toHex(char c, int width, boolean upperCase) {
        String hex = Integer.toHexString(c);
        while (hex.length() < width) {
            hex = "0" + hex;
        }
        return upperCase ? hex.toUpperCase() : hex;
    }

    /** Case-insensitive match of a name against a pattern in which * stands for any text. */
    public static boolean matchesPattern(String name, String pattern) {
        if (name == null || pattern == null) {
            return name == pattern;
        }
        String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
        return name.toLowerCase().matches(regex);
    }

    public static String[] splitAndTrim(String s, String separator, boolean removeEmpty) {
        return splitAndTrim(s, removeEmpty, separator);
    }

    /** The keys of a map, as an enumeration over a copy (the map may change while it is walked). */
    public static <K> java.util.Enumeration<K> keys(java.util.Map<K, ?> map) {
        return java.util.Collections.enumeration(new ArrayList<K>(map.keySet()));
    }

    /** The message of an exception, or its class name when it has none. */
    public static String getMessage(Throwable ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    /** Null-safe equality of two texts. */
    public static boolean textEquals(String a, String b) {
        return equalsNullSafe(a, b);
    }

    /** An attribute name as rows keep it: trimmed and in lower case; null when blank. */
    public static String normalizeName(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        return name.trim().toLowerCase();
    }

    /** The text without one pair of surrounding quotes (double, single or back quotes); else the text itself. */
    public static String stripQuotes(String s) {
        if (s != null && s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '"' || first == '\'' || first == '`') && s.charAt(s.length() - 1) == first) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    /** Whether the array holds the text (exact match). */
    public static boolean contains(String[] values, String s) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            if (equalsNullSafe(v, s)) {
                return true;
            }
        }
        return false;
    }

    /** Replaces every occurrence of a text; null stays null. */
    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    /** Decodes %XX escapes (as in a URI fragment) as UTF-8; other text is kept. */
    public static String unescape(String s) {
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Null-safe equality of two texts. */
    public static boolean areEqual(String a, String b) {
        return equalsNullSafe(a, b);
    }

    /** The message of an exception, or its class name when it has none. */
    public static String messageOf(Exception ex) {
        return errorMessage(ex);
    }

    /** The parts of s between any of the delimiter characters, trimmed, without empty parts. */
    public static String[] tokenize(String s, String delimiters) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        if (s != null) {
            java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(s, delimiters);
            while (tokenizer.hasMoreTokens()) {
                String part = tokenizer.nextToken().trim();
                if (part.length() > 0) {
                    parts.add(part);
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * A name made ready for a schema file: in brackets when quote is set, with the XML special
     * characters escaped when escapeXml is set.
     */
    public static String normalize(String name, boolean quote, boolean escapeXml) {
        if (name == null) {
            return null;
        }
        String result = quote ? "[" + name.replace("]", "]]") + "]" : name;
        if (escapeXml) {
            result = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
        return result;
    }

    /**
     * Whether a name holds an unescaped SQL LIKE wildcard (% or _). When unescaped is given, it receives the
     * name without its escape characters (\).
     */
    public static boolean isPattern(String s, StringBuilder unescaped) {
        if (s == null) {
            return false;
        }
        boolean pattern = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            } else if (c == '%' || c == '_') {
                pattern = true;
            }
            if (unescaped != null) {
                unescaped.append(c);
            }
        }
        return pattern;
    }

    /** Case-insensitive SQL LIKE match of a name: % stands for any text, _ for one character, \ escapes. */
    public static boolean matchesFilter(String pattern, String name) {
        if (pattern == null || name == null) {
            return pattern == name;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE
                | java.util.regex.Pattern.UNICODE_CASE | java.util.regex.Pattern.DOTALL).matcher(name).matches();
    }

    /** Null-safe, case-insensitive equality of names and setting values (procedure names, DataModel). */
    public static boolean equals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** The text of a class-path resource in the given charset; fails when there is no such resource. */
    public static String readResource(String path, String charset) throws java.io.IOException {
        try (java.io.InputStream in = StringUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new java.io.FileNotFoundException("No resource " + path + ".");
            }
            return new String(in.readAllBytes(), charset);
        }
    }

    /** Whether the array holds the text, without regard to case. */
    public static boolean containsIgnoreCase(String[] values, String s) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (equalsIgnoreCase(values[i], s)) {
                return true;
            }
        }
        return false;
    }

    /** The value, or the default when the value is null or empty. */
    public static String defaultIfEmpty(String s, String defaultValue) {
        return s == null || s.isEmpty() ? defaultValue : s;
    }

    /** The text in lower case; null stays null. */
    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /** The text as US-ASCII bytes. */
    public static byte[] toAsciiBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The line break of this platform. */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** The text as UTF-8 bytes with every line break written as CR LF. */
    public static byte[] toLineBytes(String s) {
        return toBytes(s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n"));
    }

    /** The file name of a path without its directory and extension ("a/b.log" gives "b"). */
    public static String getBaseName(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The directory part of a path ("a/b.log" gives "a"); "" when it has none. */
    public static String getDirectory(String path) {
        String parent = new java.io.File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The extension of a path's file name with its dot ("a/b.log" gives ".log"); "" when it has none. */
    public static String getExtension(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /** Whether the path names an existing directory; null gives false. */
    public static boolean isDirectory(String path) {
        return path != null && new java.io.File(path).isDirectory();
    }

    /** Replaces every match of a regular expression; null stays null. */
    public static String replaceAll(String s, String regex, String replacement) {
        return s == null ? null : s.replaceAll(regex, replacement);
    }

    /**
     * The operating system's family: the JVM's name when it is Windows ("Windows 10", ...), "Unix"
     * for the systems with Unix paths (Linux, macOS, the BSDs, Solaris, AIX, ...), else the JVM's name.
     */
    public static String getOsName() {
        String os = System.getProperty("os.name", "");
        if (os.startsWith("Windows") || java.io.File.separatorChar != '/') {
            return os;
        }
        return "Unix";
    }

    /** Whether two identifiers name the same thing: equal without regard to case (two nulls are the same). */
    public static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
