/*
 * An ExecutionPlan whose statements are created with enabled options. prepare does nothing, and
 * getRequest returns createRequest's request without adjusting it.
 */
package AlvaTia;

public class CursorFetchPlan extends ExecutionPlan
{
	@Override protected StatementHandle createStatement(ExecutionRequest request1, ExecuteCommand command1) throws Exception
	{
		StatementHandle statement = super.createStatement(request1, command1);
		if (statement != null) {
			// The options are rebuilt through their builder with enabled set; a null statement is
			// returned as it is.
			statement.setOptions(statement.getOptions().toBuilder().setEnabled(true).build());
		}
		return statement;
	}
	
	@Override public void prepare() throws Exception { }

	@Override public AlterColumnRequest getRequest() throws Exception
	{
		return createRequest();
	}
	
	@Override protected AlterColumnRequest adjustRequest(AlterColumnRequest request1) throws Exception
	{
		return request1;
	}

}
