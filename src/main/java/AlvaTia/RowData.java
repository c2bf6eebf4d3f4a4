package AlvaTia;

/**
 * One SQL token: its source text, its value (quotes and escapes removed) and its kind.
 */
public class RowData {
    static final int END = 0;
    static final int WORD = 1;
    static final int QUOTED_NAME = 2;
    static final int STRING = 3;
    static final int NUMBER = 4;
    static final int PARAMETER = 5;
    static final int SYMBOL = 6;

    public final String text;
    public final String value;
    final int type;
    final int position;

    RowData(int type, String text, String value, int position) {
        this.type = type;
        this.text = text;
        this.value = value;
        this.position = position;
    }

    public boolean isEnd() {
        return type == END;
    }

    /**
     * True when the token is the given keyword or symbol; quoted names and strings never match.
     */
    public boolean matches(String s) {
        return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(s);
    }

    public boolean isKeyword(String s) {
        return type == WORD && text.equalsIgnoreCase(s);
    }

    public boolean isDelimiter() {
        return type == SYMBOL && text.equals(";");
    }

    @Override
    public String toString() {
        return text;
    }
}
