package AlvaTia;

/**
 * Chooses the operation for a statement sent by a script or a stored procedure (its command
 * carries the @scriptinfo parameter): the statement runs with the values the script bound.
 */
final class ScriptCommandHandler implements ResultSupplier {
    private final ConnectionSettings2 settings;
    private final MongoConnection2 connection;
    private final ExecuteCommand command;
    private final ExecuteOptions options;

    public ScriptCommandHandler(ConnectionSettings2 settings, MongoConnection2 connection, ExecuteCommand command,
                                ExecuteOptions options) {
        this.settings = settings;
        this.connection = connection;
        this.command = command;
        this.options = options;
    }

    @Override
    public AbstractOperation fetch() throws Exception {
        return new QueryPlanFactory(this.settings, this.connection, this.command.getQuery().getStatement(),
                this.options, false).fetch();
    }
}
