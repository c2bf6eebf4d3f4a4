package AlvaTia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A read preference tag set: name/value pairs a secondary must carry. ReadPreferenceTags holds
 * sets separated by ';', each "name:value,name:value"; an empty set matches any server.
 */
public class TagSet {
    public static final TagSet[] ANY_SETS = new TagSet[] {new TagSet()};

    public final Map<String, String> tags = new LinkedHashMap<String, String>();

    public static TagSet[] parseSets(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String[] sets = StringUtils.split(text, true, ";");
        TagSet[] result = new TagSet[sets.length];
        for (int i = 0; i < sets.length; i++) {
            result[i] = parseSet(sets[i]);
        }
        return result;
    }

    /** Reads "name:value,..." pairs; braces and quotes, as in a tags document's JSON, are ignored. */
    public static TagSet parseSet(String text) {
        TagSet set = new TagSet();
        if (text == null) {
            return set;
        }
        String plain = text.replace("{", "").replace("}", "").replace("\"", "");
        for (String pair : StringUtils.splitAndTrim(plain, true, ",")) {
            String[] kv = StringUtils.splitAndTrim(pair, false, ":");
            if (kv.length == 2) {
                set.tags.put(kv[0], kv[1]);
            }
        }
        return set;
    }

    /** True when this server's tags include every pair of the wanted set. */
    public boolean matches(Map<String, String> wanted) {
        for (Map.Entry<String, String> e : wanted.entrySet()) {
            if (!e.getValue().equals(this.tags.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
