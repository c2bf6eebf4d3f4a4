package AlvaTia;

/**
 * A specialized statement to fetch the representation of a record in a collection.
 */
final class IdFilteredCursor extends AbstractOperation {

	public IdFilteredCursor(ConnectionSettings2 connSetting, MongoConnection2 conn, PropertyNode stmt, ExecuteOptions options) {
		super(connSetting, conn, stmt, options);
	}

	@Override
	protected AlterColumnRequest buildPlan() throws Exception {
		QueryBuilder queryBuilder = new QueryBuilder(null);
		TableIdentifier tableIdentifier = TableIdentifier.parse(((ArgumentValue) statement.getArguments().get(0)).getValue().asString(""));
		queryBuilder.setTable(tableIdentifier.build());
		ExpressionList c = new ExpressionList<>();
		c.add(new ExpressionColumn());
		FunctionCall fx = new FunctionCall("DOCUMENT", "DOCUMENT", c);
		ExpressionList p = new ExpressionList<>();
		p.add(fx);
		queryBuilder.setColumns(p);

		ArgumentValue vexp = (ArgumentValue) statement.getArguments().get(1);
		queryBuilder.addFilter(new ComparisonFilter(new ColumnReference("_id"), ComparisonOp.EQUAL, vexp));
		return new QueryPlanBuilder(connection, settings, queryBuilder).build();
	}
}
