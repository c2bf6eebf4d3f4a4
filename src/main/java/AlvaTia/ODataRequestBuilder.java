/*
 * Result handler that keeps a copy of each incoming row in items. At start it captures the request
 * parameters and resolves the current operation, either from the top of the session's operation
 * stack or by the _opname attribute.
 */
package AlvaTia;

import java.util.Hashtable;
import java.util.Vector;

class ODataRequestBuilder implements ResultHandler
{
	private Vector items = new Vector();
	private StringBuffer buffer = new StringBuffer();
	private RowBuffer helper = new RowBuffer();
	private Hashtable lookup = new Hashtable();

	private OperationInfo currentOperation = null;
	public AttributeItem requestParams = null;
	
	@Override
	public void addResult(ConnectionContext2 ctx, AttributeItem row) throws DriverException
	{
		// A copy is stored rather than the row object that was passed in.
		AttributeItem newRow = AttributeItem.copy(row, false);
		this.items.add(newRow);
	}
	
	@Override
	public void startResults(ConnectionContext2 ctx) throws DriverException
	{		
		// Parameters assigned to the public field before the start call are kept; the context's
		// attributes are used only when none were supplied.
		if (this.requestParams == null)
			this.requestParams = ctx.getAttributes();

		if (ctx.session.operationStack.size() > 0)
		{
			OperationFrame op = (OperationFrame)ctx.session.operationStack.peek();

			if (op != null)
				this.currentOperation = op.getOperation();
		}
		else
		{
			String opName = requestParams.getValueOrNull("_opname", false);
			
			if (opName != null)
				this.currentOperation = (OperationInfo)ctx.session.operations.get(opName);
		}
	}
}
