package AlvaTia;

/**
 * A statement prepared on a provider: the command to run, for the session that prepared it.
 */
public class DefaultStatementHandle implements StatementHandle {
    private final ConnectionSettings2 settings;
    private final ExecuteCommand command;

    public DefaultStatementHandle(ConnectionSettings2 settings, ExecuteCommand command) {
        this.settings = settings;
        this.command = command;
    }

    @Override
    public ExecuteCommand getCommand() {
        return this.command;
    }
}
