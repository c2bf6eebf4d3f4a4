/*
 * Reads the write errors of the last bulk operation and records them in the connection session. It
 * uses the response's last serial number to fetch the stored values, builds an update command from
 * them and the node, and pages through rows from $cmd.writeErrors. The collected errors are
 * written back as result info, and an empty row cursor is returned, so callers get no rows
 * directly.
 */
package AlvaTia;

import java.util.ArrayList;

final class WriteErrorsCommand extends AbstractOperation {

	private final ConnectionSession connectionSession;
	/**
	 * Shared empty result, so each execute returns a cursor over zero columns and zero rows.
	 */
	private final ResultHolder emptyBatch = new ResultHolder(new ColumnInfo2[0]);

	public WriteErrorsCommand(ConnectionSettings2 s, MongoConnection2 c, PropertyNode n) {
		super(s, c, n, new ExecuteOptions());
		this.connectionSession = ((Connection2) connection).getSession();
	}

	@Override
	protected AlterColumnRequest execute() throws Exception{

		// The stage is begun before any fetch, so the work below is recorded under LastResultInfo.
		connectionSession.beginStage("LastResultInfo");

		// The serial number from the node's response selects which stored values are fetched; the
		// node must be a ResponseContext or the cast fails.
		String lastSno = ((ResponseContext) node).getResponse().getLastSno();
		ValueMapper[] bulkdValues = connectionSession.fetchValues(lastSno);

		updateBuilder = new UpdateCommandBuilder(connection, settings, bulkdValues);

		updateBuilder.initFrom(node);

		// build the update command
		AuthRequest updateCall = new AuthRequest(session, MongoProtocol.COMMAND_COLLECTION, settings.database);	
		// A request id of -1 is set explicitly before the body and fallback body are attached.
		updateCall.requestId = -1;
		updateCall.body = updateBuilder.getBody();
		updateCall.fallbackBody = updateBuilder.getFallbackBody();

		// The fixed query defines the four columns read from the error rows: index, code, errmsg
		// and errInfo.
		ResultReader updateResult = ResultReader.read(ParsedStatement.parse("SELECT index, code, errmsg, errInfo FROM [$cmd.writeErrors]").getStatement(), settings);
		
		TableDescriptor tableDescriptor = TableDescriptor.forColumn(TableIdentifier.of("$cmd.writeErrors").build());

		ErrorRowSet resultSet = new ErrorRowSet(settings, tableDescriptor.tableItem, updateResult.rows, updateResult.columns);
		PagedResultSet pagedResult = new PagedResultSet(source, updateCall, resultSet);

		ArrayList resultList = new ArrayList();

		// read the results
		try {
			// Closing in finally releases the paged result even when error reporting throws.
			BulkResultBuilder.reportErrors(source, pagedResult, resultList);
		} finally {
			pagedResult.close();
		}
		
		// write the resultinfo
		BulkResultBuilder.writeResultInfo(connectionSession, bulkdValues, resultList);

		return new RowCursor(emptyBatch);
	}




}
