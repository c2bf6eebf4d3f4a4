/*
 * Runs one parameterized statement once per row of a request and reports how many runs succeeded.
 * When access flag 1 and option flag 1 are both set, the table is first prepared and populated
 * through ColumnFilter2. A statement built from the request's columns is then prepared once, and
 * each row's values are bound as @p1, @p2 and so on before execution. The first failing execution
 * stops the loop and is stored in the result next to the count.
 */
package AlvaTia;

public class ParameterizedBatchExecutor implements TypeConverter2 {

	DbConnection connection;
	public ParameterizedBatchExecutor(DbConnection connection) {
		this.connection = connection;
	}

	@Override
	public ColumnAlterResult execute(final AlterColumnRequest request, final TableIdentifier table, final ConnectionSettings settings) throws Exception {

		ColumnAlterResult result = new ColumnAlterResult();

		if (settings.hasAccessFlag(1) && settings.hasOptionFlag(1)) {
			
			ColumnFilter2.prepareTable(connection, table);
			ColumnFilter2.populateTable(connection, table, request.getColumns(), null, null, settings);
		}
		
		// Prepared and initialized once, then reused for every row; init must come before the
		// first executeBatch.
		StatementHandle statement = connection.prepare(new ExecuteCommand(ParsedStatement.parse(buildQuery(table, request.getColumns())), 1));
		connection.init(statement);
		
		int batches = 0;
		ExecuteOptions options = new ExecuteOptions();
		while (request.next()) {
			
			for (int index = 0; index < request.getColumns().length; index ++) {
				
				// Parameter names are 1-based and must match the ones buildQuery generates; three
				// columns bind @p1, @p2 and @p3.
				options.add(new NamedParam("@p" + (index + 1), request.getValue(index)));
				
			}
			
			try {
				
				connection.executeBatch(statement, options, 0);
				
			} catch (Exception e) {
				
				// A failure leaves batches at the number of rows that ran before it, so
				// result.count excludes the failing row.
				result.error = e;
				break;
				
			}

			batches ++;			
			// The options object is reused, so it is cleared to keep one row's parameters out of
			// the next row.
			options.clear();
		
		}
		
		result.count = batches;
		
		return result;
	
	}
	
	private String buildQuery(TableIdentifier table, ColumnInfo2[] columns) throws Exception {
	
		ExpressionList expressions = new ExpressionList();
		for (int index = 0; index < columns.length; index ++) {
			
			// Column i is paired with placeholder "@p" + (i + 1), the same naming execute uses
			// when binding values.
			expressions.add(new ColumnReference(columns[index].getName(), new ArgumentValue("@p" + (index + 1))));
			
		}
		
		SelectQuery query = new SelectQuery(null);
		query.setTable(table);
		query.setColumns(expressions);
		return SqlBuilderFactory.getInstance().build(query);
	
	}
	
}
