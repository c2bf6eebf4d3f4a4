package AlvaTia;

import java.util.Enumeration;
import java.util.Map;

/**
 * Static helpers of the script runtime: attribute names of items and the texts around them.
 */
public class ConfigUtil {

    /**
     * Parses an attribute name of the form {@code [prefix:]localName[#[index]]}. A colon after an
     * '@' does not separate a prefix. When not case sensitive, the name is kept in lower case.
     *
     * @return the parsed name, or null when the name is empty or its index is not a number from 1.
     */
    public static AttributeName parseName(String name, boolean caseSensitive) {
        if (isEmpty(name)) {
            return null;
        }
        AttributeName result = new AttributeName();
        result.displayName = name;
        String base = caseSensitive ? name : name.toLowerCase();
        int hashIdx = base.lastIndexOf('#');
        if (hashIdx != -1) {
            String index = base.substring(hashIdx + 1);
            base = base.substring(0, hashIdx);
            result.isIndexed = true;
            if (index.length() > 0) {
                result.index = StringUtils.parseInt(index, 0);
                if (result.index < 1) {
                    return null;
                }
            }
        }
        if (base.length() == 0) {
            return null;
        }
        int colonIdx = base.indexOf(':');
        int atIdx = base.indexOf('@');
        if (colonIdx != -1 && (atIdx == -1 || colonIdx < atIdx)) {
            result.prefix = base.substring(0, colonIdx);
            result.localName = base.substring(colonIdx + 1);
        }
        else {
            result.localName = base;
        }
        result.baseName = base;
        result.isPattern = base.indexOf('*') != -1;
        return result;
    }

    /** The keys of a map, walked over a copy. */
    public static <K> Enumeration<K> keys(Map<K, ?> map) {
        return StringUtils.keys(map);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /** A property name trimmed and in lower case; null when blank. */
    public static String normalizeName(String name) {
        return StringUtils.normalizeName(name);
    }

    /** Puts the escape character before each of the given characters and before itself. */
    public static String escape(String value, char[] chars, char escapeChar) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean escaped = c == escapeChar;
            for (int j = 0; j < chars.length && !escaped; j++) {
                escaped = c == chars[j];
            }
            if (escaped) {
                result.append(escapeChar);
            }
            result.append(c);
        }
        return result.toString();
    }
}
