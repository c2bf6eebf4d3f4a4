/*
 * Configures a find command over a table descriptor from a parsed query. initFrom fills the
 * inherited target, projection, criteria, sort and limit fields. writeCommand delegates output to
 * a TableDataQuery initialised from the same stored query, so initFrom must run first.
 */
package AlvaTia;

final class QueryResultHandler extends FindCommandBuilder
{
	private final TableDescriptor source;

	public QueryResultHandler(ConnectionSettings2 context, ConnectionConfig scope,
			TableDescriptor source)
	{
		super(context, scope);
		this.source = source;
	}

	@Override
	protected void initFrom(PropertyNode builder)
	{
		ExpressionList columns = new ExpressionList();
		columns.add(new ColumnReference(source.getName()));

		TableIdentifier dataView = builder.getTable();
		// Extra columns are kept only when the table has an alias: those whose qualifier names
		// something other than that alias. They are added alongside the descriptor's own name
		// column.
		if (dataView.hasAlias())
		{
			for (int i = 0; i < builder.getColumns().size(); i++)
			{
				Column column = (Column) builder.getColumns().get(i);
				boolean needColumn = false;

				if (column.getQualifier() != null)
				{
					if (!StringUtils.equalsIgnoreCase(dataView.getAlias(), column.getQualifierName()))
							needColumn = true;
				}

				if (needColumn)
					columns.add(column);
			}
		}

		target = TableIdentifier.of(null, dataView.getSchema(), source.name).toReference();
		projection = columns;
		criteria = builder.getCriteria();
		query = builder;
		// These casts require the builder to be a QueryBuilder; any other PropertyNode fails here
		// with a ClassCastException.
		sort = ((QueryBuilder)builder).getSort();
		limit = ((QueryBuilder)builder).getLimit();
	}

	@Override
	protected void writeCommand(BsonWriter writer, ComparisonFilter filter) throws Exception
	{
		TableDataQuery dataQueryHandler = new TableDataQuery(context, scope,
				source);
		dataQueryHandler.initFrom(query);
		dataQueryHandler.writeCommand(writer, filter);
	}
}
