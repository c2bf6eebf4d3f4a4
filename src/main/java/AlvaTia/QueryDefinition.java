/*
 * Holds a query's column list and an optional ordering expression, and deep-copies both through
 * clone.
 */
package AlvaTia;

public class QueryDefinition implements Copyable
{
	private final ExpressionList<Column> fields;
	private Expression order;
	
	public QueryDefinition(ExpressionList<Column> fields)
	{
		this(fields, null);
	}
	
	public QueryDefinition(ExpressionList<Column> fields, Expression order)
	{
		this.fields = fields;
		this.order = order;
	}

	public ExpressionList<Column> getFields()
	{
		return fields;
	}
	
	public Expression getOrder()
	{
		return order;
	}
	
	/**
	 * The column list is always cloned. The order is cloned only when present, so a null order
	 * stays null in the copy.
	 */
	@Override
	public Object clone()
	{
		// Create the instances.
		QueryDefinition result = new QueryDefinition((ExpressionList<Column>)fields.clone());
		
		// Copy optional member variables.
		if (order != null)
			result.order = (Expression)order.clone();
			
		return result;
	}
}
