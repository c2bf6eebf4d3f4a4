package AlvaTia;

/**
 * Runs a SELECT that needs the aggregation pipeline (aggregate functions, GROUP BY, DISTINCT,
 * ORDER BY RAND() LIMIT n): the statement runs as the aggregate command of AggregateOperation.
 */
final class SelectOperation extends AbstractOperation {
    public SelectOperation(ConnectionSettings2 settings, MongoConnection2 connection, ColumnDefinition statement,
                   ExecuteOptions options) {
        super(settings, connection, statement, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        return new AggregateOperation(this.session, this.connection, this.node, this.queryOptions).getResult();
    }
}
