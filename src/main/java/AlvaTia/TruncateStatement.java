/*
 * Builds a TRUNCATE statement whose request runs an ExecuteCommand through a job, keeping the raw
 * response in lastResponse.
 */
package AlvaTia;

public class TruncateStatement extends MsSqlBaseStatement
{

	@Override
	public AlterColumnRequest buildRequest() throws Exception {
		ExecuteCommand cmd = new ExecuteCommand(session, desiredConfig, null, null);
		MsSqlJob ta = createJob();
		lastResponse = execute(ta, cmd);
		AlterColumnRequest mr = ta.finish(lastResponse, columns, rowsLimit);
		return mr;
	}

	@Override
	public void validate() throws Exception 
	{
		super.validate();

			// A truncate inside a session with a transaction gets a TRUNCATE clause at position 1,
			// and dialects without truncate support are rejected.
			if (truncate)
			{
				
				if(this.session.getTransaction()!=null)
				appendClause(1,"TRUNCATE");

			}
			if (!this.dialect.supports("truncate"))
			{
				
				throw ErrorFactory.error(ErrorCategory.STMT,"The query cannot be executed: [TRUNCATE] is not supported.");
			}

	
	}
	
}
