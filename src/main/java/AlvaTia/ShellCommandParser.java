package AlvaTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a MongoDB shell command, db.collection.method(arguments)[.method(arguments)...], as sent
 * when QueryPassthrough is on: the collection's name and the chain of calls (the stages), each
 * with the text of its arguments.
 */
public class ShellCommandParser {
    private final String text;
    private ShellCommand statement;

    public ShellCommandParser(String text) {
        this.text = text;
    }

    /** Reads the command; fails, naming the fault, when the text is not a shell command. */
    public void parse() throws Exception {
        String s = this.text == null ? "" : this.text.trim();
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        if (!s.startsWith("db.")) {
            throw ErrorMessages.newError("The command must start with db");
        }
        int i = 3;
        int open = s.indexOf('(', i);
        if (open < 0) {
            throw ErrorMessages.newError("A method call is expected after the collection name");
        }
        int dot = s.lastIndexOf('.', open);
        if (dot < i) {
            throw ErrorMessages.newError("A collection name is expected after db");
        }
        String collection = s.substring(i, dot).trim();
        if (collection.length() == 0) {
            throw ErrorMessages.newError("A collection name is expected after db");
        }
        ArrayList<Stage> stages = new ArrayList<Stage>();
        i = dot + 1;
        while (i < s.length()) {
            open = s.indexOf('(', i);
            if (open < 0) {
                throw ErrorMessages.newError("'(' is expected after {0}", s.substring(i));
            }
            String method = s.substring(i, open).trim();
            if (method.length() == 0 || !isName(method)) {
                throw ErrorMessages.newError("A method name is expected at position {0}", i);
            }
            int close = matchingParenthesis(s, open);
            stages.add(new Stage(method, s.substring(open + 1, close).trim()));
            i = close + 1;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i < s.length()) {
                if (s.charAt(i) != '.') {
                    throw ErrorMessages.newError("'.' is expected at position {0}", i);
                }
                i++;
            }
        }
        this.statement = new ShellCommand(Arrays.asList(collection), stages);
    }

    /** The command read by parse. */
    public ShellCommand getStatement() {
        return this.statement;
    }

    private static boolean isName(String s) {
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                return false;
            }
        }
        return true;
    }

    /** The index of the ) that closes the ( at open, skipping strings and nested brackets. */
    private static int matchingParenthesis(String s, int open) throws Exception {
        int depth = 0;
        char quote = 0;
        for (int k = open; k < s.length(); k++) {
            char c = s.charAt(k);
            if (quote != 0) {
                if (c == '\\') {
                    k++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(' || c == '{' || c == '[') {
                depth++;
            } else if (c == ')' || c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    if (c != ')') {
                        break;
                    }
                    return k;
                }
            }
        }
        throw ErrorMessages.newError("The parentheses that open at position {0} are not closed", open);
    }

    /** One call of the chain: the method and the text of its arguments. */
    public static final class Stage {
        private final String method;
        private final String arguments;

        Stage(String method, String arguments) {
            this.method = method;
            this.arguments = arguments;
        }

        public String getMethod() {
            return this.method;
        }

        public String getArguments() {
            return this.arguments;
        }
    }

    /** A shell command: the collection it runs on (its names) and its chain of calls. */
    public static final class ShellCommand extends NameList {
        private final List<Stage> stages;

        ShellCommand(List<String> names, List<Stage> stages) {
            super(names);
            this.stages = stages;
        }

        public List<Stage> getStages() {
            return this.stages;
        }
    }
}
