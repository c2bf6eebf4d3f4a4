/*
 * Fetches one record of a collection by id. It builds a query on the table named by argument 0,
 * projects a single DOCUMENT function column, filters on _id equal to argument 1, and runs it
 * through QueryPlanBuilder.
 */
package AlvaTia;

/**
 * A specialized statement to fetch the representation of a record in a collection.
 */
final class IdFilteredCursor extends AbstractOperation {

	public IdFilteredCursor(ConnectionSettings2 connSetting, MongoConnection2 conn, PropertyNode stmt, ExecuteOptions options) {
		super(connSetting, conn, stmt, options);
	}

	@Override
	protected AlterColumnRequest execute() throws Exception {
		// Arguments are bound with the query options before they are read. A missing table value
		// becomes the empty string through asString("").
		ProcedureCall.bind(node, queryOptions);
		ColumnDefinition queryBuilder = new ColumnDefinition(node.getContext());
		TableIdentifier tableIdentifier = TableIdentifier.parse(((ArgumentValue) node.getArguments().get(0)).getValue().asString(""));
		queryBuilder.setTable(tableIdentifier);
		ExpressionList<Expression> c = new ExpressionList<>();
		c.add(new ExpressionColumn());
		FunctionCall fx = new FunctionCall("DOCUMENT", c);
		ExpressionList<Column> p = new ExpressionList<>();
		p.add(fx);
		queryBuilder.setColumns(p);

		ArgumentValue vexp = (ArgumentValue) node.getArguments().get(1);
		// The id argument is compared as given, without conversion.
		queryBuilder.andWhere(new ComparisonFilter(new ColumnReference("_id"), ComparisonOp.EQUAL, vexp));
		return new QueryPlanBuilder(session, connection, queryBuilder).execute();
	}
}
