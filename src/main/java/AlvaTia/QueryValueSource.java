package AlvaTia;

/**
 * A value read once by a query: the documents of the collection the query text names, as
 * [database.]collection (the connection's database when none is given).
 */
public class QueryValueSource {
    private final DataQueryRunner runner;
    private final String query;

    public QueryValueSource(DataQueryRunner runner, String query) {
        this.runner = runner;
        this.query = query;
    }

    /** Runs the query and answers the documents it read. */
    public Object getValue() throws Exception {
        TableIdentifier table = TableIdentifier.parse(this.query.trim());
        return this.runner.query(table.getSchema(), table.getName());
    }
}
