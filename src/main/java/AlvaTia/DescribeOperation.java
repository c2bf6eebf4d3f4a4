package AlvaTia;

/**
 * Runs a DESCRIBE statement. The parser of this driver builds no statement of that kind, so no query reaches this
 * operation; running one fails with an error that says so.
 */
final class DescribeOperation extends AbstractOperation {
    public DescribeOperation(ConnectionSettings2 settings, MongoConnection2 connection, DescribeCommand statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        throw ErrorMessages.newError("The statement is not supported: {0}", String.valueOf(this.node));
    }
}
