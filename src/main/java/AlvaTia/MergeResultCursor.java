/*
 * Runs a merge or update command and reports how many rows it affected. The command built from the
 * statement becomes the request body on the command collection. The response decoder extracts an
 * ok flag and a count, and the returned cursor holds one placeholder row per affected row when ok
 * is 1.
 */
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
	protected AlterColumnRequest execute() throws Exception {
		AbstractCommandBuilder command;
		// mergeMode picks both the command and the response fields read later: ok and
		// lastErrorObject.n for merge, AbstractMetaQuery.OK_N_FIELDS otherwise.
		if (config.mergeMode == MergeMode.Merge) {
			command = new MergeCommand(session, config);
		} else {
			command = new UpdateCommand(session, config, new ValueMapper[0], config.upsert);
		}
		command.initFrom(node);
		AuthRequest request = new AuthRequest(collection, MongoProtocol.COMMAND_COLLECTION, config.readPreference);
		request.limit = -1;
		request.filter = command.getBody();
		request.projection = command.getFallbackBody();
		ResponseDecoder dec;
		PagedResultSet pages;
		if (config.mergeMode == MergeMode.Merge) {
			dec = new ResponseDecoder(config, PathNode.fromPaths(new String[] { "ok", "lastErrorObject.n" },
			                                                      new String[] { "ok", "lastErrorObject.n" }));
		} else {
			dec = new ResponseDecoder(config, PathNode.fromPaths(AbstractMetaQuery.OK_N_FIELDS,
			                                                      AbstractMetaQuery.OK_N_FIELDS));
		}
		pages = new PagedResultSet(connection, request, dec);
		try {
		int oked = 0;
		pages.nextRow();
		// The ok field may arrive as an Integer or a Double, and any nonzero Double maps to 1, for
		// example 1.0 becomes 1.
		if (pages.getObject(0) instanceof Integer) {
			oked = (Integer) pages.getObject(0);
		} else {
			double val = (Double) pages.getObject(0);
			if (val == 0) oked = 0;
			else oked = 1;
		}

		int rowsAffected;

		rowsAffected = (Integer) pages.getObject(1);

		// For example, ok 1 with a count of 3 yields three rows from ProfileFactory.create(). Any
		// other ok value yields an empty result.
		if (1 == oked) {
			for (int i = 0; i < rowsAffected; i++) {
				results.rows.add(ProfileFactory.create());
			}
		}

		} finally {
			// The paged result is closed even when reading the response throws.
			pages.close();
		}
		return new RowCursor(this.results);
	}
}
