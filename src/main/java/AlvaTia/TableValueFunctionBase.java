package AlvaTia;

/**
 * Base of the table-valued functions a SELECT names in its FROM, such as ExecSP('proc', ...): run on a
 * connection for the statement (the context), they answer the rows of the FROM.
 */
public abstract class TableValueFunctionBase {
    protected final Connection2 connection;
    /** The statement whose FROM calls the function. */
    protected ExecuteCommand context;
    /** The values the function binds to the statement it runs. */
    protected ExecuteOptions bindValues;

    protected TableValueFunctionBase(Connection2 connection) {
        this.connection = connection;
    }

    public void setContext(ExecuteCommand context) {
        this.context = context;
    }

    /** The rows of the function; schemaFlag 2 asks for its columns only (no rows) where it knows them. */
    public abstract AlterColumnRequest execute(int schemaFlag) throws Exception;

    /** The table-valued function of that name (in any case) on a connection, or null when there is none. */
    public static TableValueFunctionBase find(String name, Connection2 connection) {
        if ("ExecSP".equalsIgnoreCase(name)) {
            return new ExecSpTableValueFunction(connection);
        }
        return null;
    }
}
