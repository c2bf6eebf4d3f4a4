package AlvaTia;

/**
 * Runs a statement on a connection: set the connection, the command and the mode (the execute type the
 * provider is given), prepare the statement, then execute it with its values.
 */
public class StatementExecutor {
    private Connection2 connection;
    private ExecuteCommand command;
    private int mode;
    private StatementHandle statement;

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public void setCommand(ExecuteCommand command) {
        this.command = command;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Creates the provider's statement for the command. */
    public void prepare() throws Exception {
        this.statement = this.connection.createStatement(this.command);
    }

    /** The result of the prepared statement run with those values. */
    public AlterColumnRequest execute(ExecuteOptions values) throws Exception {
        if (this.statement == null) {
            prepare();
        }
        return this.connection.executeQuery(this.statement, values, this.mode);
    }
}
