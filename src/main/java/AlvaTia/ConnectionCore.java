package AlvaTia;

import java.util.ArrayList;

/**
 * The SQL lexer behind ConnectionFacade. It splits the text into tokens up front; a lexing fault
 * is kept and thrown when the reader reaches the place where it happened.
 */
final class ConnectionCore {
    static final String ERROR_SOURCE = "SqlParser";

    private final String sql;
    private final NameSyntax syntax;
    private final ArrayList<RowData> tokens = new ArrayList<RowData>();
    private Exception lexError;
    private int position;

    ConnectionCore(String sql) {
        this(sql, NameSyntax.DEFAULT);
    }

    ConnectionCore(String sql, NameSyntax syntax) {
        this.sql = sql == null ? "" : sql;
        this.syntax = syntax == null ? NameSyntax.DEFAULT : syntax;
        try {
            lex();
        } catch (Exception e) {
            lexError = e;
        }
        tokens.add(new RowData(RowData.END, "", null, this.sql.length()));
    }

    /**
     * True when the current statement has no more tokens: the text ends or a ';' follows.
     */
    boolean isOpen() {
        if (lexError != null && position >= tokens.size() - 1) {
            return false;
        }
        RowData t = tokens.get(position);
        return t.isEnd() || t.isDelimiter();
    }

    RowData nextRow() throws Exception {
        check(position);
        return tokens.get(position);
    }

    RowData[] getRows(int count) throws Exception {
        RowData[] result = new RowData[count];
        for (int i = 0; i < count; i++) {
            int at = Math.min(position + i, tokens.size() - 1);
            check(at);
            result[i] = tokens.get(at);
        }
        return result;
    }

    RowData getFirstRow() throws Exception {
        RowData t = nextRow();
        if (!t.isEnd()) {
            position++;
        }
        return t;
    }

    RowData getLastRow() {
        return position == 0 ? null : tokens.get(position - 1);
    }

    Exception getError(String message) {
        return new DriverException(ERROR_SOURCE, message);
    }

    /**
     * Reads the given keyword, or fails when another token comes.
     */
    void setUser(String keyword) throws Exception {
        RowData t = nextRow();
        if (!t.matches(keyword)) {
            throw getError(Messages.format(Messages.EXPECTED_TOKEN, keyword, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
        }
        position++;
    }

    /**
     * Reads the given keyword when it comes next, and nothing otherwise.
     */
    void setPassword(String keyword) throws Exception {
        if (nextRow().matches(keyword)) {
            position++;
        }
    }

    /** The token position, to come back to with setTimeout. */
    int getRowCount() {
        return position;
    }

    /** The character offset of the next token in the text. */
    int getColumnCount() {
        return tokens.get(position).position;
    }

    void setTimeout(int mark) {
        position = Math.max(0, Math.min(mark, tokens.size() - 1));
    }

    /** The next token, without reading it. */
    RowData getCursor() {
        return tokens.get(position);
    }

    /** The whole text. */
    String getConnectionName() {
        return sql;
    }

    /** The text from the next token on. */
    String getSchemaName() {
        return sql.substring(getColumnCount());
    }

    void close() {
        position = tokens.size() - 1;
    }

    /**
     * Writes a literal as SQL text.
     */
    static String describeStatus(Literal status, DatabaseCapabilities caps) {
        if (status == null || status.isNull()) {
            return "NULL";
        }
        if (status.getValueType() == ValueType.STRING) {
            return "'" + status.asString("").replace("'", "''") + "'";
        }
        return status.asString("");
    }

    private void check(int at) throws Exception {
        if (lexError != null && at >= tokens.size() - 1) {
            throw lexError;
        }
    }

    private boolean isSpecial(char c) {
        return syntax.getSpecialChars().indexOf(c) >= 0;
    }

    private boolean isEscape(char c) {
        for (char e : syntax.getEscapeChars()) {
            if (e == c) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private void lex() throws Exception {
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                if (end < 0) {
                    throw getError(Messages.format(Messages.UNTERMINATED, "/*", i));
                }
                i = end + 2;
            } else if (c == '\'') {
                i = readString(i, i);
            } else if (c == '"' || c == '`' || c == '[') {
                i = readQuotedName(i);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                i = readNumber(i);
            } else if (isPrefix(c)) {
                int start = i++;
                while (i < n && (isWordChar(sql.charAt(i)) || sql.charAt(i) == '@')) {
                    i++;
                }
                String text = sql.substring(start, i);
                tokens.add(new RowData(RowData.PARAMETER, text, text, start));
            } else if (isWordChar(c)) {
                int start = i;
                while (i < n && isWordChar(sql.charAt(i))) {
                    i++;
                }
                String word = sql.substring(start, i);
                if (i < n && sql.charAt(i) == '\'' && isEncodingSuffix(word)) {
                    i = readString(i, start);
                } else {
                    tokens.add(new RowData(RowData.WORD, word, word, start));
                }
            } else if (isSpecial(c)) {
                int start = i++;
                if (i < n && isOperatorPair(c, sql.charAt(i))) {
                    i++;
                }
                String text = sql.substring(start, i);
                tokens.add(new RowData(RowData.SYMBOL, text, text, start));
            } else {
                tokens.add(new RowData(RowData.SYMBOL, String.valueOf(c), String.valueOf(c), i));
                i++;
            }
        }
    }

    private boolean isPrefix(char c) {
        for (String p : syntax.getPrefixes()) {
            if (p.length() == 1 && p.charAt(0) == c) {
                return true;
            }
        }
        return false;
    }

    private boolean isEncodingSuffix(String word) {
        for (String s : syntax.getEncodingSuffixes()) {
            if (s.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOperatorPair(char a, char b) {
        return (a == '<' && (b == '=' || b == '>')) || (a == '>' && b == '=') || (a == '!' && b == '=')
                || (a == '|' && b == '|');
    }

    /** Reads a '...' string starting at quote; start is where the token begins (before any N or _utf8). */
    private int readString(int quote, int start) throws Exception {
        StringBuilder value = new StringBuilder();
        int i = quote + 1;
        int n = sql.length();
        while (true) {
            if (i >= n) {
                throw getError(Messages.format(Messages.UNTERMINATED, "'", quote));
            }
            char c = sql.charAt(i);
            if (c == '\'') {
                if (i + 1 < n && sql.charAt(i + 1) == '\'') {
                    value.append('\'');
                    i += 2;
                    continue;
                }
                i++;
                break;
            }
            if (isEscape(c) && i + 1 < n) {
                value.append(sql.charAt(i + 1));
                i += 2;
                continue;
            }
            value.append(c);
            i++;
        }
        tokens.add(new RowData(RowData.STRING, sql.substring(start, i), value.toString(), start));
        return i;
    }

    private int readQuotedName(int start) throws Exception {
        char open = sql.charAt(start);
        char close = open == '[' ? ']' : open;
        StringBuilder value = new StringBuilder();
        int i = start + 1;
        int n = sql.length();
        while (true) {
            if (i >= n) {
                throw getError(Messages.format(Messages.UNTERMINATED, String.valueOf(open), start));
            }
            char c = sql.charAt(i);
            if (c == close) {
                if (i + 1 < n && sql.charAt(i + 1) == close) {
                    value.append(close);
                    i += 2;
                    continue;
                }
                i++;
                break;
            }
            value.append(c);
            i++;
        }
        tokens.add(new RowData(RowData.QUOTED_NAME, sql.substring(start, i), value.toString(), start));
        return i;
    }

    private int readNumber(int start) {
        int i = start;
        int n = sql.length();
        while (i < n && Character.isDigit(sql.charAt(i))) {
            i++;
        }
        if (i < n && sql.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(sql.charAt(i))) {
                i++;
            }
        }
        if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
            int j = i + 1;
            if (sql.charAt(j) == '+' || sql.charAt(j) == '-') {
                j++;
            }
            if (j < n && Character.isDigit(sql.charAt(j))) {
                i = j;
                while (i < n && Character.isDigit(sql.charAt(i))) {
                    i++;
                }
            }
        }
        String text = sql.substring(start, i);
        tokens.add(new RowData(RowData.NUMBER, text, text, start));
        return i;
    }
}
