package AlvaTia;

/**
 * Runs REPLACE INTO table [(columns)] SELECT ...: not supported (only the VALUES form is, by
 * ReplaceDocumentOperation); running one fails with an error that says so.
 */
final class ReplaceOperation extends AbstractOperation {
    public ReplaceOperation(ConnectionSettings2 settings, MongoConnection2 connection, ReplaceCommand statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        throw ErrorMessages.newError("The statement is not supported: {0}", String.valueOf(this.node));
    }
}
