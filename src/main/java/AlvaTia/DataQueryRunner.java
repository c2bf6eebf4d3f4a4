/*
 * Wraps a connection's settings and session to run two operations. runQuery builds an
 * index-creation statement over the given catalog and schema and hands it to IdIndexCreator. query
 * authenticates against the schema and then fetches all batches of a table's documents.
 */
package AlvaTia;

import java.util.List;

/**
 * Runs index statements and document reads against a collection.
 */
public class DataQueryRunner
{
	private final ConnectionSettings2 connection;
	private final MongoConnection2 session;

	public DataQueryRunner(ConnectionSettings2 connection, MongoConnection2 session)
	{
		this.connection = connection;
		this.session = session;
	}
	
	public void runQuery(String catalog, String schema, ExpressionList<Column> selectClause) throws Exception
	{
		AlterColumnRequest schemaExecutor = null;
		try
		{
			CreateIndexStatement update = new CreateIndexStatement(null);
			update.setColumns(selectClause);
			TableIdentifier source = new TableIdentifier(null, catalog, schema);
			update.setTable(source);

			schemaExecutor = new IdIndexCreator(connection, session, update, null).execute();
		}
		finally
		{
			// The executor is closed even when later steps throw. Any error from close is
			// swallowed so it cannot replace the original exception; if execute itself throws,
			// nothing is left to close.
			if (schemaExecutor != null)
			{
				try
				{
					schemaExecutor.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	public List<DocumentBuilder> query(String schemaName, String tableName) throws Exception
	{
		session.authenticate(schemaName);
		return new CursorResultSource(session, schemaName, tableName).fetchAllBatches();
	}

}
