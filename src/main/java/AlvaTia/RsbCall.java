/*
 * Runs operations, queries and pushes through a ConnectionContext2 on behalf of a script call. It
 * holds three item mappers for arguments, results and errors plus a callback, taken either from
 * the connection's current items or passed in. invokeCore fills in empty items, checks that each
 * item is an AttributeItemMapper and that the result and error items are marked as output, then
 * passes the raw items to connection.execute. commit hands the argument item to the callback and
 * then clears it, so values set with setValue are collected per push.
 */
package AlvaTia;

import java.util.Vector;

public class RsbCall implements CallContext
{
	private Visitable callback = null;
	private ConnectionContext2 connection = null;
	private AttributeItemMapper resultItem = null;
	private AttributeItemMapper errorItem = null;
	private AttributeItemMapper argItem = null;

	public RsbCall(ConnectionContext2 connection)
	{
		this.connection = connection;

		// Each item is wrapped only if the connection has one, so any of the three mappers may
		// stay null.
		AttributeItem args = connection.getInputItem();
		if (args != null)
		{
			argItem = new AttributeItemMapper(args);
			argItem.setOutput(true);
		}

		AttributeItem output = connection.getOutputItem();
		if (output != null)
			resultItem = new AttributeItemMapper(output);

		AttributeItem error = connection.getErrorItem();
		if (error != null)
		{
			errorItem = new AttributeItemMapper(error);
			errorItem.setOutput(true);
		}

		callback = connection.getCallback();
	}

	public RsbCall(ConnectionContext2 connection, AttributeItemMapper resultItem, AttributeItemMapper argItem,
				   AttributeItemMapper errorItem, Visitable callback)
	{
		this.connection = connection;

		this.argItem = argItem;
		// The argument and error mappers must not be null here, since both are flagged as output
		// right away.
		this.argItem.setOutput(true);

		this.resultItem = resultItem;
		this.errorItem = errorItem;
		this.errorItem.setOutput(true);

		this.callback = callback;
	}

	@Override
	public void invoke(String operationName) throws DriverException
	{
		if (operationName == null)
			throw new DriverException("rsb:call", "The operation must be specified.");

		// Runs the operation with no input, handler, output or error items.
		connection.execute(operationName, null, null, null, null);
	}

	@Override
	public void invokeWith(Operation operationName) throws DriverException
	{
		if (operationName == null)
			throw new DriverException("rsb:call", "The operation must be specified.");

		connection.execute(operationName, null, null, null, null);
	}

	@Override
	public void invokeWithItems(String operationName, ValueMapper argItem, CallHandler handler, ValueMapper
			resultItem, ValueMapper errors) throws DriverException
	{
		invokeCore(operationName, null, argItem, handler, resultItem, errors);
	}

	public void invokeCore(String operationName, Operation operation, ValueMapper argItem,
						   CallHandler handler, ValueMapper resultItem, ValueMapper errors) throws DriverException
	{
		Operation op = operation;
		String opName = operationName;
		AttributeItemMapper args;
		AttributeItemMapper result;
		AttributeItemMapper error;
		CallHandlerAdapter callback;

		if (opName == null)
			throw new DriverException("rsb:call", "The operation must be specified.");

		// The default argument item is not flagged as output, while the default result and error
		// items are, so they pass the output checks below.
		if (argItem == null)
			argItem = new AttributeItemMapper(new AttributeItem());

		if (resultItem == null)
		{
			resultItem = new AttributeItemMapper(new AttributeItem());
			((AttributeItemMapper)resultItem).setOutput(true);
		}

		if (errors == null)
		{
			errors = new AttributeItemMapper(new AttributeItem());
			((AttributeItemMapper)errors).setOutput(true);
		}

		if (!(argItem instanceof AttributeItemMapper))
			throw new DriverException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		args = (AttributeItemMapper)argItem;

		if (!(resultItem instanceof AttributeItemMapper))
			throw new DriverException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		result = (AttributeItemMapper)resultItem;

		if (!(errors instanceof AttributeItemMapper))
			throw new DriverException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		error = (AttributeItemMapper)errors;

		// A mapper is usable as a result or error target only if flagged as output, such as one
		// made by newItem.
		if (!result.isOutput())
			throw new DriverException("rsb:call", "Input item cannot be used as an output item for another operation.");

		if (!error.isOutput())
			throw new DriverException("rsb:call", "Input item cannot be used as an output item for another operation.");

		// The handler is wrapped in a CallHandlerAdapter before it is given to the connection.
		callback = new CallHandlerAdapter(handler);

		if (operationName != null)
			connection.execute(opName, args.getItem(), callback, result.getItem(), error.getItem());
		else
			connection.execute(op, args.getItem(), callback, result.getItem(), error.getItem());
	}

	public void discardItem(String item) throws DriverException
	{
		argItem.remove(item);
	}

	@Override
	public ValueMapper newItem()
	{
		AttributeItem h = new AttributeItem();
		AttributeItemMapper c = new AttributeItemMapper(h);
		// Flagged as output so it can be used as a result or error item in invokeCore.
		c.setOutput(true);
		return c;
	}

	public ConnectionContext2 getConnection()
	{
		return connection;
	}

	@Override
	public ValueMapper[] query(String name, ValueMapper filter) throws DriverException
	{
		// The top of the connection's operation stack names the operation the query runs under.
		String current = (String)connection.operationStack.peek();
		QueryTarget clazz;

		clazz = new QueryTarget(connection, current, name);

		return runQuery(clazz, filter, null);
	}

	@Override
	public ValueMapper[] queryWithOutput(String name, ValueMapper filter, ValueMapper select) throws DriverException
	{
		String current = (String)connection.operationStack.peek();
		QueryTarget clazz;

		clazz = new QueryTarget(connection, current, name);

		return runQuery(clazz, filter, select);
	}

	@Override
	public String getString(String itemName) throws DriverException
	{
		return resultItem.getValue(itemName);
	}


	@Override
	public ValueMapper getResultItem()
	{
		return resultItem;
	}

	@Override
	public ValueMapper getErrorItem()
	{
		return errorItem;
	}

	@Override
	public ValueMapper getArgItem()
	{
		return argItem;
	}

	@Override
	public void commit() throws DriverException
	{
		if (callback == null)
			throw new DriverException("rsb:push", "Callback can't be null.");

		try
		{
			AttributeItem item = argItem.getItem();
			if (connection.settings.shallowCopy)
			{
				// With shallowCopy set the callback gets a shallow copy, not the live argument
				// item.
				item = AttributeItem.copyShallow(item, true);
			}
			callback.accept(connection, item);
		}
		finally
		{
			// Runs even if the callback throws, removing every argument value ("*") so the next
			// push starts empty.
			discardItem("*");
		}
	}

	@Override
	public void setValue(String name, String value) throws DriverException
	{
		argItem.setValue(name, value);
	}

	@Override
	public Object getObject(String name)
	{
		return connection.getObject(name);
	}

	@Override
	public Object fetchObject(String name) throws DriverException
	{
		return connection.fetchObject(name);
	}

	@Override
	public void putObject(String name, Object value) throws DriverException
	{
		connection.putObject(name, value);
	}

	private ValueMapper[] runQuery(QueryTarget clazz, ValueMapper condition, ValueMapper select)
			throws DriverException
	{
		AttributeItem conditions = null;
		if (condition != null)
			conditions = ((AttributeItemMapper) condition).getItem();

		AttributeItem selection = null;
		if (select != null)
			selection = ((AttributeItemMapper) select).getItem();

		AttributeItem errors = null;
		// The query reports into this call's error item when one exists.
		if (errorItem != null)
			errors = errorItem.getItem();

		Vector results = connection.query(clazz, conditions, selection, errors);

		ValueMapper[] returnArray = new ValueMapper[results.size()];
		for (int i = 0; i < results.size(); i++)
			returnArray[i] = new AttributeItemMapper((AttributeItem)results.get(i));

		return returnArray;
	}
}
