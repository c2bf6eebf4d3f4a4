/*
 * Runs a delete-style change through a prepared statement whose WHERE clause uses @p placeholders
 * instead of literal values. executeUpdate prepares the statement and, under the dialect's lock,
 * brackets execution with ColumnFilter2 begin and complete (or fail) calls and the dialect's
 * before and after update hooks. It restores auto-commit afterwards. buildSql emits a DELETE, or,
 * when the host name is SoftDelete, an UPDATE that sets a _cdatasync_deleted flag.
 */
package AlvaTia;

import java.sql.PreparedStatement;

/**
 * Generates SQL which lets parameters be used for values instead of actually writing out the value.
 */
class ParameterizedStatementExecutor extends BaseStatementExecutor
{
	public ParameterizedStatementExecutor(BaseDialect handler, Connection4 connection, int flags)
	{
		super(handler, connection, flags);
	}

	@Override
	public ColumnAlterResult executeUpdate(AlterColumnRequest request, TableIdentifier table,
			ColumnInfo2[] data, Integer[] whereIndices, ConnectionSettings settings) throws Exception
	{
		PreparedStatement result = null;
		ColumnAlterResult updateCount = null;

		try
		{
			synchronized (dialect.getLock())
			{
				result = prepareStatement(table, data, whereIndices, settings);
	
				ConnectionSettings updateTableSettings = settings.copy();
				// Negative maxRows values are clamped to 0 in the settings handed to
				// executeStatement.
				if (updateTableSettings.maxRows < 0)
					updateTableSettings.maxRows = 0;
					
				// Auto-commit state is captured before the transaction helpers run, so the finally
				// block can restore it after either success or failure.
				boolean oldAutoCommit = dialect.isAutoCommit();
				try
				{
					ColumnFilter2.begin(dialect, false, settings.useCache, connection);
					try
					{
						dialect.beforeUpdate(table, settings);
						
						updateCount = executeStatement(result, request, data, whereIndices, updateTableSettings);
					}
					finally
					{
						dialect.afterUpdate(table, settings);
					}
					ColumnFilter2.complete(dialect, false, settings.useCache, connection);
				}
				catch (Exception e)
				{
					// On failure, fail is reported and the exception is rethrown;
					// restoreAutoCommit still runs, and the statement is closed by the outer
					// finally.
					ColumnFilter2.fail(dialect, true, settings.useCache, connection, e);	
					throw e;
				}
				finally
				{
					ColumnFilter2.restoreAutoCommit(dialect, oldAutoCommit);
				}
			}
		}
		finally
		{
			if (result != null)
				result.close();
		}

		if (updateCount == null)
			updateCount = new ColumnAlterResult();

		return updateCount;		
	}

	@Override
	protected String buildSql(TableIdentifier table,
			ColumnInfo2[] parameters, Integer[] whereIndices, ConnectionSettings settings) throws Exception
	{
		Hint where = null;
		for (int i = 0; i < parameters.length; i++)
		{
			// whereIndices[i] names the parameter column for placeholder i, and -1 skips it. For
			// indices {0, -1, 2} this yields col0 = @p1 joined by LogicalOperator.And to col2 =
			// @p3, because placeholder numbers follow i rather than the count of conditions.
			if (whereIndices[i].intValue() != -1)
			{
				ColumnReference col = new ColumnReference(parameters[whereIndices[i].intValue()].getName());
				ArgumentValue var = new ArgumentValue("@p" + (i + 1));
				
				if (where == null)
					where = new ComparisonFilter(col, ComparisonOp.EQUAL, var);
				else
					where = new OrExpression(where, LogicalOperator.And,
					new ComparisonFilter(col, ComparisonOp.EQUAL, var));
			}
		}

		if (StringUtils.equalsIgnoreCase(settings.hostName, "SoftDelete"))
		{
			UpdateStatement result = new UpdateStatement(null);
			result.setTable(table);
			ExpressionList set = new ExpressionList();
			ArgumentValue parameter = new ArgumentValue(ValueType.BOOLEAN, 
				StringUtils.toStringValue(dialect.formatValue(true, 16, 0)));
			set.add(new ColumnReference("_cdatasync_deleted", parameter));
			result.setColumns(set);
			result.setWhere(where);
			return dialect.generateUpdateSql(result);
		}
		else
		{
			DeleteStatement result = new DeleteStatement(null);
			result.setTable(table);
			result.setWhere(where);
			return dialect.generateDeleteSql(result);
		}
	}

}
