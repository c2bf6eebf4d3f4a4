package AlvaTia;

import java.util.List;

// class: Represents the Updategrams execution task.
class UpdategramExecutor extends StatementTask {
	@Override
	protected void initialize() throws Exception {}

	@Override
	protected QueryResult executeStep(QueryResult prevRet) throws Exception {
		return prevRet;
	}

	// method: Executes the Updategrams.
	@Override
	public QueryResult execute() throws Exception {
		QueryResult ret = null;

		// Get the generated Updategrams.
		NamedTask sync = query.getUpdategram();

		// Parse the Updategrams.
		UpdategramParser pUg = new UpdategramParser(sync.getName());

		// Keep track of errors if exist.
		StringBuilder errors = new StringBuilder();

		// The number of Updategrams executing.
		int numUps = 0;

		// The number of rows affected.
		int effectedRows = 0;

		// Iterate each sync block.
		SyncBlock[] sBlocks = pUg.getBlocks();

		if (sBlocks.length > 1 && !isMultipleSyncsEnabled())
			throw ErrorFactory.error(ErrorCategory.STMT, "Multiple sync blocks were detected but "
					+ "EnableMultipleSyncs" + " was set to false.");

		IStatement statement = null;

		// Converts parameter values to their target types.
		ValueConverter kt = connection.getValueConverter();

		for (SyncBlock sBlock : sBlocks) {
			statement = null;
			try {
				// A block with a single statement is executed directly;
				// otherwise its statements are added to one batch.
				if (sBlock.size() == 1) {
					UpdategramStatement ugblock = sBlock.get(0);
					String ggSql = ugblock.toSql(SqlDialects.of(getConnectionSettings().getDialect()));

					// get all parameters from sql
					List<UpdategramParameter> parameters = ugblock.parameters;
					params.clear();
					for (UpdategramParameter para : parameters) {
						int toType = SqlTypes.fromName(para.typeName);
						Object value = kt.convert((Object) para.value, toType, 0);
						params.add(new NamedParam(para.name, value));
					}

					QueryResult iRes = null;
					try {
						iRes = runSql(ggSql, params);
						if (iRes.getUpdateCount() > 0) {
							effectedRows += iRes.getUpdateCount();
						}
					} finally {
						if (iRes != null)
							iRes.close();
					}
				} else {
					// Updagrams based on sync blocks.
					for (int i = 0; i < sBlock.size(); i++) {
						ParsedStatement parsed = ParsedStatement.parse(sBlock.get(i).getText());

						if (statement == null) {
							statement = connection.prepareBatch(parsed.getStatement());
						}

						// get all parameters from sql
						List<UpdategramParameter> parameters = sBlock.get(i).parameters;
						params.clear();
						for (UpdategramParameter para : parameters) {
							int toType = SqlTypes.fromName(para.typeName);
							Object value = kt.convert((Object) para.value, toType, 0);
							params.add(new NamedParam(para.name, value));
						}

						statement.addBatch(null, parsed, params);
					}
					if (statement != null)
						statement.executeBatch();
				}
			} catch (Exception e) {
				if (errors.length() > 0)
					errors.append(StringUtils.getSystemProperty("line.separator", "\r\n"));

				errors.append("Sync[" + (numUps + 1) + "]: " + StringUtils.getMessage(e));
			}

			if (statement != null) {
				int[] upCounts = statement.getUpdateCounts();

				if (upCounts != null) {
					for (int i = 0; i < upCounts.length; i++) {
						// An error at position i is reported instead of its count.
						Exception err = statement.getError(i);

						if (err == null) {
							effectedRows += upCounts[i];
						} else {
							if (errors.length() > 0)
								errors.append(StringUtils.getSystemProperty("line.separator", "\r\n"));

							errors.append("Sync[" + (numUps + 1) + "]: " + StringUtils.getMessage(err));
						}
					}
				}
			}

			numUps++;
		}

		if (errors.length() > 0) {
			throw ErrorFactory.error(ErrorCategory.STMT, "Updategrams error: {0}", new Object[] { errors.toString() });
		}

		ret = new UpdateResultBuilder(connection, null).setUpdateCount(effectedRows).build();

		return ret;
	}

	private QueryResult runSql(String sql, ExecuteOptions opts) throws Exception {
		QueryResult retval = new SqlExecutor().prepare(connection, 1, sql).execute(opts);
		return retval;
	}

	/**
	 * Is multiple sync blocks enabled?
	 * 
	 * @throws DriverException
	 */
	private Boolean isMultipleSyncsEnabled() throws DriverException {
		boolean enableMultipleSyncs = true;
		String esyncs = connection.getProperty("enablemultiplesyncs");
		if (esyncs != null && esyncs.length() > 0)
			enableMultipleSyncs = StringUtils.toBoolean(esyncs, false);

		return enableMultipleSyncs;
	}
}
