package AlvaTia;

/**
 * A statement the provider has prepared to run.
 */
public interface StatementHandle {
    ExecuteCommand getCommand();
}
