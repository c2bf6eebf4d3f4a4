package AlvaTia;

/**
 * Runs a REPLACE statement that replaces documents with a row's values. The parser of this driver builds no statement of that kind, so no query reaches this
 * operation; running one fails with an error that says so.
 */
final class ReplaceDocumentOperation extends AbstractOperation {
    public ReplaceDocumentOperation(ConnectionSettings2 settings, MongoConnection2 connection, ReplaceCommand statement, ExecuteOptions options) {
        super(settings, connection, statement, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        throw ErrorMessages.newError("The statement is not supported: {0}", String.valueOf(this.node));
    }
}
