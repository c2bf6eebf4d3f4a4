package AlvaTia;

/**
 * Runs a merge or update command and reports the number of affected rows.
 */
final class MergeResultCursor extends AbstractOperation {
	private final ResultHolder results;

	public MergeResultCursor(ConnectionSettings2 connSetting, MongoConnection2 mongoConnection, PropertyNode stmt, ExecuteOptions options) {
		super(connSetting, mongoConnection, stmt, options);
		this.results = new ResultHolder(new ColumnInfo2[0]);
	}

	@Override
	protected AlterColumnRequest buildPlan() throws Exception {
		if (options.mode == MergeMode.Merge) {
			command = new MergeCommand(connection, options);
		} else {
			command = new UpdateCommand(connection, options, new ValueMapper[0], options.extra);
		}
		command.init(statement);
		AuthRequest request = new AuthRequest(database, MongoProtocol.COMMAND_COLLECTION, options.target);
		request.batchSize = -1;
		request.document = command.buildDocument();
		request.fields = command.buildProjection();
		ResponseDecoder dec;
		PagedResultSet pages;
		if (options.mode == MergeMode.Merge) {
			dec = new ResponseDecoder(options, PathNode.fromPaths(new String[] { "ok", "lastErrorObject.n" },
			                                                      new String[] { "ok", "lastErrorObject.n" }));
		} else {
			dec = new ResponseDecoder(options, PathNode.fromPaths(UpdateResultPaths.DEFAULT_COLUMNS,
			                                                      UpdateResultPaths.DEFAULT_COLUMNS));
		}
		pages = new PagedResultSet(settings, request, dec);
		int oked = 0;
		pages.nextRow();
		if (pages.getObject(0) instanceof Integer) {
			oked = (Integer) pages.getObject(0);
		} else {
			double val = (Double) pages.getObject(0);
			if (val == 0) oked = 0;
			else oked = 1;
		}

		int rowsAffected;

		rowsAffected = (Integer) pages.getObject(1);

		if (1 == oked) {
			for (int i = 0; i < rowsAffected; i++) {
				results.rows.add(ProfileFactory.create());
			}
		}

		pages.close();
		return new RowCursor(this.results);
	}
}
