package AlvaTia;

/**
 * Runs the statement's query in memory on the SQL engine.
 */
 
class MemoryQueryCommand extends SqlCommand
{
    /**
     * Prepare the command.
     */
    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        if (auditEnabled) audit(128, "MEMORYQUERY");
    }
    
    @Override
    public AlterColumnRequest executeQuery() throws Exception
    {
        // Get a connection to the SQL engine.
        EngineConnection db = context.openConnection(false);
        
        // Submit a SELECT built from the statement.
        statementHandle = db.submit(new ExecuteCommand(new ParsedStatement(statement.getSelect().getText(), null, StatementKind.SELECT), 1));
        
        // Execute the statement and return the result.
        return db.fetch(statementHandle, parameters, 0);
    }
}
