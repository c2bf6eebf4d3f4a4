package AlvaTia;

/**
 * The parse context of a statement: the lexer syntax and the dialect's hooks.
 */
public class ModelContext {

    public NameSyntax getParseOptions() {
        return NameSyntax.DEFAULT;
    }

    /**
     * Lets a dialect read the select list of a statement; the default reads nothing.
     */
    public void resolveSelectList(ConnectionFacade p, QueryBuilder r) throws Exception {
    }
}
