/*
 * Runs local view statements on the SQL engine, first auditing which kind of local view statement
 * it is when auditing is on.
 */
package AlvaTia;

class LocalViewCommand extends SqlCommand
{
	@Override
	public void prepare() throws Exception
	{
		// Call base implementation.
		super.prepare();
		
		// Audit the request.
		if (auditEnabled)
		{
			String operation = "Unknown";
			// Checks create, then alter, then a drop whose object type is "LOCAL VIEW"; any other
			// statement is audited as "Unknown".
			if (statement.getCreateLocalView() != null) operation = "CREATE LOCAL VIEW";
			else if (statement.getAlterLocalView() != null) operation = "ALTER LOCAL VIEW";
			else if (statement.getDrop() != null && StringUtils.sameText(statement.getDrop().getObjectType(), "LOCAL VIEW")) operation = "DROP LOCAL VIEW";
			context.audit(4096, operation);
		}
	}

	@Override
	public AlterColumnRequest executeQuery() throws Exception
	{
		// Create a query and run it on the SQL engine.
		ExecuteCommand query = new ExecuteCommand(statement, options, null, null);
		EngineConnection db = getConnection();
		statementHandle = db.submit(query);
		// The handle stays in statementHandle, and rows are fetched with the command's parameters
		// and row limit.
		return db.fetch(statementHandle, parameters, rowLimit);
	}
}
