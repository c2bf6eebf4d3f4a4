package AlvaTia;

/**
 * Answers a query whose result is asked for its columns only: the columns, no rows.
 */
public class SchemaOnlyQuery {
    private final Connection2 connection;
    private final StatementHandle statement;

    public SchemaOnlyQuery(Connection2 connection, StatementHandle statement) {
        this.connection = connection;
        this.statement = statement;
    }

    /** A result of those columns (of the table or procedure named) without rows. */
    public AlterColumnRequest execute(ColumnMap columns, ExecuteOptions options, TableIdentifier table) throws Exception {
        return new SuccessResult(columns.getColumns());
    }
}
