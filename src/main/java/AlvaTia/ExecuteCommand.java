package AlvaTia;

import java.util.Hashtable;

/**
 * A parsed statement to run, with the result set type, concurrency and holdability the JDBC
 * statement asks for, and its named values.
 */
public class ExecuteCommand {
    private final ParsedStatement query;
    private final int resultSetType;
    private final int concurrency;
    private final int holdability;
    private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();

    public ExecuteCommand(ParsedStatement query, int resultSetType, int concurrency, int holdability) {
        this.query = query;
        this.resultSetType = resultSetType;
        this.concurrency = concurrency;
        this.holdability = holdability;
    }

    public ParsedStatement getQuery() {
        return this.query;
    }

    public Hashtable<String, Object> getParameters() {
        return this.parameters;
    }

    public int getResultSetType() {
        return this.resultSetType;
    }

    public int getConcurrency() {
        return this.concurrency;
    }

    public int getHoldability() {
        return this.holdability;
    }
}
