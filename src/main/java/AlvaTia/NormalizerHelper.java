package AlvaTia;

/**
 * Brings a parsed statement into the form the query translation reads. The parser already
 * gives that form (qualifiers resolved, IN and BETWEEN as plain comparisons), so the statement is
 * returned as it is.
 */
public class NormalizerHelper {
    private Exception error;

    public PropertyNode normalize(ConnectionFacade p, PropertyNode statement, ConnectionSettings2 context) {
        return statement;
    }

    /** The fault of the last normalize, or null. */
    public Exception getError() {
        return error;
    }
}
