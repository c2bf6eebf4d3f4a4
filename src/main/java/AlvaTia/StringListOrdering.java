package AlvaTia;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Orders names so that names sharing a path prefix (parts separated by the delimiter; a
 * backslash escapes the delimiter) stay together, each group where its first name was added.
 */
class StringListOrdering {
    private final OrderingOptions options;
    private final Node root = new Node();

    private static final class Node {
        final LinkedHashMap<String, Node> children = new LinkedHashMap<String, Node>();
        String key; // the full name added at this node, if any
        Object value;
    }

    public StringListOrdering(OrderingOptions options) {
        this.options = options;
    }

    public void add(String key, Object value) {
        Node n = root;
        for (String part : split(key)) {
            Node c = n.children.get(part);
            if (c == null) {
                c = new Node();
                n.children.put(part, c);
            }
            n = c;
        }
        n.key = key;
        n.value = value;
    }

    /** The names in their grouped order. */
    public ArrayList<String> toList() {
        ArrayList<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(Node n, ArrayList<String> out) {
        if (n.key != null) {
            out.add(n.key);
        }
        for (Node c : n.children.values()) {
            collect(c, out);
        }
    }

    private ArrayList<String> split(String key) {
        ArrayList<String> parts = new ArrayList<String>();
        String d = options.delimiter;
        if (!options.useDelimiter || d == null || d.length() == 0) {
            parts.add(key);
            return parts;
        }
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < key.length(); ) {
            char ch = key.charAt(i);
            if (ch == '\\' && i + 1 < key.length()) {
                cur.append(ch).append(key.charAt(i + 1));
                i += 2;
            } else if (key.startsWith(d, i)) {
                parts.add(cur.toString());
                cur.setLength(0);
                i += d.length();
            } else {
                cur.append(ch);
                i++;
            }
        }
        parts.add(cur.toString());
        return parts;
    }
}
