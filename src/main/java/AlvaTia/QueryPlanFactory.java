/*
 * Chooses the operation that runs a parsed statement. The choice depends first on the source
 * object's type, then on the statement's shape and the connection settings. Selects first bind
 * their columns against the table's column map. They then go to a random-order select, a simple
 * count listing, an aggregate select, a content query or a projection. Other statement kinds,
 * procedure calls, describes and name lists each get their own operation, and a source matching
 * none of these yields null.
 */
package AlvaTia;

final class QueryPlanFactory implements ResultSupplier {

	private final ConnectionSettings2 connection;
	private final MongoConnection2 context;
	private final Object source;
	private final ExecuteOptions options;
	private final boolean strictMode;

	@Override
	public AbstractOperation fetch() throws Exception {
		AbstractOperation operation = null;

		if (source instanceof ColumnDefinition) {
			ColumnDefinition statement = (ColumnDefinition) source;

			// The table's column map is loaded with the statement's resolved schema and applied
			// through a visitor before routing, so the checks below see bound columns.
			ColumnMap fields = ColumnMapFactory.load(connection, null, MongoSqlUtils.resolveSchema(statement.getTable(), context.getSettings()), statement.getTable().getName());
			statement.accept(new ColumnMapVisitor(fields));

			// The order of tests matters: random ordering wins over everything, and a simple COUNT
			// is tried before the general aggregate, DISTINCT and GROUP BY test.
			if (MongoSqlUtils.isOrderedByRand(statement)) {
				operation = new SelectOperation(connection, context, statement, options);
			} else if (MongoSqlUtils.callsAnyFunction(statement, new String[]{"COUNT"}) && 0 == statement.getGroupBy().size() && !statement.isDistinct() && isSimpleCount(statement)) {
				operation = new ColumnListing(connection, context, statement, options);
			} else if (MongoSqlUtils.callsAnyFunction(statement, MongoSqlUtils.AGGREGATE_FUNCTIONS) || statement.isDistinct() || statement.getGroupBy().size() > 0) {
				operation = new SelectOperation(connection, context, statement, options);
			} else if (MongoSqlUtils.callsAnyFunction(statement, MongoSqlUtils.CONTENT_TYPES)) {
				operation = new QueryPlanBuilder(connection, context, statement);
			} else {
				operation = getProjectionOperation(statement);
			}
		} else if (source instanceof InsertStatement && (operation = TempTables.insertOperation(connection, context, (InsertStatement) source, options)) != null) {
		} else if (source instanceof InsertStatement) {
			// Reached only when TempTables.insertOperation returned null for this insert; a
			// non-null result is kept by the empty branch just before this one.
			final InsertStatement update = (InsertStatement) source;
			// With a select clause, useLastResultInfo picks LastResultInfoCommand or
			// UpdateOperation; without one, the target table is first checked against the schema's
			// tables by a visitor.
			if (update.getSelectClause() != null) {
				if (context.getSettings().useLastResultInfo) {
					operation = new LastResultInfoCommand(connection, context, (PropertyNode) source);
				} else {
					operation = new UpdateOperation(connection, context, (PropertyNode) source);
				}
			} else {
				TableResolver tableLookup = new TableResolver(connection.getTables(null, MongoSqlUtils.resolveSchema(update.getTable(), context.getSettings()), null));
				TableExistenceChecker visitor = new TableExistenceChecker(tableLookup, connection);
				update.accept(visitor);
				operation = new IdIndexCreator(connection, context, (PropertyNode) source, options);
			}
		} else if (source instanceof UpdateStatement) {
			UpdateStatement insert = (UpdateStatement) source;
			// Values present lead to LastResultInfoCommand; otherwise MergeResultCursor is used.
			if (insert.getValues() != null) {
				operation = new LastResultInfoCommand(connection, context, insert);
			} else {
				operation = new MergeResultCursor(connection, context, insert, options);
			}
		} else if (source instanceof UpsertCommand) {
			ConnectionConfig settings = context.getSettings();
			// Upsert needs the plain document model, with flattenObjects off, dataModel Document
			// and flattenArrays "0", and it needs a select clause; both failures raise code
			// 393217.
			if (!settings.flattenObjects && StringUtils.equals(settings.dataModel, "Document") && StringUtils.equals(settings.flattenArrays, "0")) {
				if (((UpsertCommand) source).getSelectClause() != null) {
					operation = new LastResultInfoCommand(connection, context, (PropertyNode) source);
				} else {
					throw  ErrorFactory2.create(new
					                                  DriverMessage(ErrorCategory.DATA_SOURCE, 393217, ErrorMessages.format("The select clause cannot be empty.")));
				}
			} else {
				throw  ErrorFactory2.create(new
				                                  DriverMessage(ErrorCategory.DATA_SOURCE, 393217,
				                                                ErrorMessages.format("Upsert feature is only available for non-aggregation and non-flattening data model. Please check FlattenObjects, DataModel and FlattenArrays attributes.")));
			}
		} else if (source instanceof ReplaceCommand) {
			final ReplaceCommand replace = (ReplaceCommand) source;

			// A replacement present picks ReplaceOperation, otherwise ReplaceDocumentOperation.
			if (replace.getReplacement() != null) {
				operation = new ReplaceOperation(connection, context, replace);
			} else {
				operation = new ReplaceDocumentOperation(connection, context, replace, options);
			}
		} else if (source instanceof ExplainStatement) {
			operation = new ExplainOperation(connection, context, (ExplainStatement) source);
		} else if (source instanceof ProcedureCall) {
			ProcedureCall call = (ProcedureCall) source;
			final String procedureName = call.getProcedureName();
			// Named procedures are matched first; any other name goes to
			// SystemProcedureOperation.create, and a null result is reported as not a valid stored
			// procedure.
			if (StringUtils.equals("AddDocument", procedureName)) {
				operation = new AddDocumentOperation(connection, context, call, options);
			} else if (StringUtils.equals("GetDocument", procedureName)) {
				operation = new GetDocumentOperation(connection, context, call, options);
			} else if (StringUtils.equals("SearchDocument", procedureName)) {
				operation = new IdFilteredCursor(connection, context, call, options);
			} else if (StringUtils.equals("eval", procedureName)) {
				throw ErrorFactory2.create(new DriverMessage(ErrorCategory.DATA_SOURCE, 0, "The eval stored procedure has been deprecated."));
			} else if (StringUtils.equals("CreateSchema", procedureName)) {
				operation = new CreateSchemaOperation(connection, context, call, options);
			} else if ((operation = SystemProcedureOperation.create(connection, context, call, options)) == null) {
				throw ErrorFactory2.create(new DriverMessage
				                                   .Builder()
				                                   .code(0)
				                                   .category(ErrorCategory.DATA_SOURCE)
				                                   .message(ErrorMessages.format("<{0}> is not a valid stored procedure.", procedureName))
				                                   .build());
			}
		} else if (source instanceof DescribeCommand) {
			operation = new DescribeOperation(connection, context, (DescribeCommand) source);
		} else if (source instanceof NameList) {
			operation = new DocumentQueryPlan(connection, context, (NameList) source);
		}

		return operation;
	}

	/**
	 * strictMode is only passed on to BulkExecutionPlan.
	 */
	public QueryPlanFactory(ConnectionSettings2 connection,
	                        MongoConnection2 context,
	                        Object source,
	                        ExecuteOptions options,
	                        boolean strictMode) {
		this.connection = connection;
		this.context = context;
		this.source = source;
		this.options = options;
		this.strictMode = strictMode;
	}

	/**
	 * True only when useCount is on and the single selected column is a function call whose one
	 * argument is an ExpressionColumn, e.g. COUNT(x) alone; a second selected column fails the
	 * size check.
	 */
	private boolean isSimpleCount(ColumnDefinition statement) {
		if (context.getSettings().useCount) {
			if (statement.getColumns().size() != 1 || !(statement.getColumns().get(0) instanceof FunctionCall)) {
				return false;
			}

			FunctionCall functionCall = (FunctionCall) statement.getColumns().get(0);

			int argCount = functionCall.getArguments().size();
			if (argCount != 1 || !((functionCall.getArguments().get(0)) instanceof ExpressionColumn)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/*
	 * Uses the bulk execution plan only when the table check fails and neither
	 * aggregation setting is on; otherwise the aggregate operation is used.
	 */
	private AbstractOperation getProjectionOperation(ColumnDefinition statement) throws Exception {
		AbstractOperation operation;
		// The table is read from the source field, which fetch has already found to be a
		// ColumnDefinition.
		TableIdentifier tableId = ((ColumnDefinition)source).getTable();
		if (!MongoSqlUtils.hasTableNamed(connection, true, MongoSqlUtils.resolveSchema(tableId, context.getSettings()), tableId.getName()) && !context.getSettings().useAggregation) {
			operation = new BulkExecutionPlan(connection, context, statement, options, strictMode);
		} else {
			operation = new AggregateOperation(connection, context, statement, options);
		}
		return operation;
	}

}
