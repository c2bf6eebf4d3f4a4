package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a JSON text into a tree and walks it by path. The root is "/json"; "/[n]" steps to the
 * n-th member of an object or item of an array (from 1), so "/json/[2]/[1]" is the first item of
 * the root's second member. setPath (or hasPath) moves to an element; the getters describe it.
 * Element types: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
class JsonReader {
    private static final String ROOT = "/json";

    private final HashMap<String, String> options = new HashMap<String, String>();
    private boolean buildTree = true;
    private String input;
    private Node root;
    private Node current;

    private static final class Node {
        String name;
        int type;
        String text;
        final ArrayList<Node> children = new ArrayList<Node>();
    }

    /** Sets an option given as name=value. */
    public void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq > 0) {
            this.options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
        }
    }

    /** Keeps the parsed tree so that it can be walked by path (the only way this reader is read). */
    public void setBuildTree(boolean buildTree) {
        this.buildTree = buildTree;
    }

    public void setInputData(String text) {
        this.input = text;
    }

    public void parse() throws DriverException {
        if (this.input == null) {
            throw ErrorMessages.newError("No JSON data to parse.");
        }
        int[] pos = new int[]{0};
        Node node = parseValue(this.input, pos, "json");
        skipSpace(this.input, pos);
        if (pos[0] != this.input.length()) {
            throw ErrorMessages.newError("Unexpected text at offset {0} of the JSON data.", pos[0] + "");
        }
        this.root = node;
        this.current = node;
    }

    /** Moves to the element at the path; fails when there is none. */
    public void setPath(String path) {
        Node node = find(path);
        if (node == null) {
            throw new IllegalArgumentException("The JSON path '" + path + "' does not exist.");
        }
        this.current = node;
    }

    /** Moves to the element at the path when it exists, and says whether it does. */
    public boolean hasPath(String path) {
        Node node = find(path);
        if (node != null) {
            this.current = node;
        }
        return node != null;
    }

    public int getElementType() {
        return this.current.type;
    }

    /** The member name of the element; array items carry the name of their array. */
    public String getElementName() {
        return this.current.name;
    }

    public int getChildCount() {
        return this.current.children.size();
    }

    /** The name of the child at the position (from 0). */
    public String getChildName(int index) {
        return this.current.children.get(index).name;
    }

    /** A scalar's text: a string without its quotes and escapes, a number or true/false as written, null as "null". */
    public String getText() {
        return this.current.text;
    }

    private Node find(String path) {
        if (this.root == null || path == null || !path.startsWith(ROOT)) {
            return null;
        }
        Node node = this.root;
        String rest = path.substring(ROOT.length());
        int i = 0;
        while (i < rest.length()) {
            if (!rest.startsWith("/[", i)) {
                return null;
            }
            int end = rest.indexOf(']', i);
            if (end < 0) {
                return null;
            }
            int index;
            try {
                index = Integer.parseInt(rest.substring(i + 2, end).trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (index < 1 || index > node.children.size()) {
                return null;
            }
            node = node.children.get(index - 1);
            i = end + 1;
        }
        return node;
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static DriverException syntaxError(int[] pos) {
        return ErrorMessages.newError("Invalid JSON data at offset {0}.", pos[0] + "");
    }

    private static Node parseValue(String s, int[] pos, String name) throws DriverException {
        skipSpace(s, pos);
        if (pos[0] >= s.length()) {
            throw syntaxError(pos);
        }
        Node node = new Node();
        node.name = name;
        char c = s.charAt(pos[0]);
        if (c == '{') {
            node.type = 0;
            pos[0]++;
            skipSpace(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
                pos[0]++;
                return node;
            }
            while (true) {
                skipSpace(s, pos);
                if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') {
                    throw syntaxError(pos);
                }
                String key = parseString(s, pos);
                skipSpace(s, pos);
                if (pos[0] >= s.length() || s.charAt(pos[0]) != ':') {
                    throw syntaxError(pos);
                }
                pos[0]++;
                node.children.add(parseValue(s, pos, key));
                skipSpace(s, pos);
                if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0]++;
                } else if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
                    pos[0]++;
                    return node;
                } else {
                    throw syntaxError(pos);
                }
            }
        }
        if (c == '[') {
            node.type = 1;
            pos[0]++;
            skipSpace(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
                pos[0]++;
                return node;
            }
            while (true) {
                node.children.add(parseValue(s, pos, name));
                skipSpace(s, pos);
                if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0]++;
                } else if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
                    pos[0]++;
                    return node;
                } else {
                    throw syntaxError(pos);
                }
            }
        }
        if (c == '"') {
            node.type = 2;
            node.text = parseString(s, pos);
            return node;
        }
        int start = pos[0];
        while (pos[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]);
        if (word.equals("true") || word.equals("false")) {
            node.type = 4;
        } else if (word.equals("null")) {
            node.type = 5;
        } else if (word.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            node.type = 3;
        } else {
            pos[0] = start;
            throw syntaxError(pos);
        }
        node.text = word;
        return node;
    }

    private static String parseString(String s, int[] pos) throws DriverException {
        StringBuilder out = new StringBuilder();
        pos[0]++;
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos[0] >= s.length()) {
                break;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (pos[0] + 4 > s.length()) {
                        throw syntaxError(pos);
                    }
                    try {
                        out.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw syntaxError(pos);
                    }
                    pos[0] += 4;
                    break;
                default: out.append(e);
            }
        }
        throw syntaxError(pos);
    }
}
