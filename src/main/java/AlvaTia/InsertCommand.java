/*
 * Turns INSERT statements into one batched MongoDB write command built with a BsonWriter. The
 * first addBatchOperation call opens an insert command on the collection, or an update command
 * when the table names an array inside an existing collection. Every call then appends one row,
 * written straight to the writer for flat columns or assembled in a DocumentBuilder when a column
 * name holds the path separator. executeBatch authenticates against the database, closes the row
 * list, optionally marks the batch unordered and sends it; writer, row count and target names live
 * on the instance until then.
 */
package AlvaTia;

final class InsertCommand extends QueryResultBase implements WriteExecutor
{
	/**
	 * Per-row flags, reset on each call: idPresent blocks id generation, and simpleMode holds only
	 * for a collection row with no path-separated column.
	 */
	private Boolean idPresent = false;
	private Boolean simpleMode = true;
	/**
	 * Type code per column of the current row; parameter columns are re-derived from the bound
	 * value.
	 */
	private int[] typeCodes;
	/** For an array child table (parent.path): the array the rows are added to in the parent document. */
	private String arrayPath;
	/**
	 * For an array row, the value from _id or the parent-id column, used as the update filter;
	 * parentIdType is its element type.
	 */
	private Object parentId;
	private int parentIdType;
	/**
	 * Shared column for placing a generated _id through the document builder; the static block
	 * links it to its reference.
	 */
	private static Column idSpec = new ColumnReference("_id");
	private static Reference idField = new Reference(new ColumnInfo2("_id", 12, 2000));
	static {
		idSpec.setReference(idField);
	}
	public InsertCommand(ConnectionSettings2 connectionSettings, MongoConnection2 parentConnection)
	{
		super(connectionSettings, parentConnection);
	}

	public void addOperation(StatementHandle handle, ParsedStatement statement) throws Exception
	{
		addBatchOperation(handle, statement, null);
	}

	public void addBatchOperation(StatementHandle handle, ParsedStatement statement, ExecuteOptions options) throws Exception
	{
		// The writer is created only here, so executeBatch needs at least one prior call.
		if (writer == null)
		{
			currentName = MongoSqlUtils.resolveSchema(statement.getInsert().getTable(), dataSource);
			currentQuery = statement.getInsert().getTable();
			String table = statement.getInsert().getTableName();
			int split = table.indexOf(dataSource.pathSeparator);
			arrayPath = null;
			// Array mode needs a separator after the first character, an unknown full name and a
			// collection prefix; e.g. with separator "." the table "orders.items" adds rows to
			// array items of collection orders.
			if (split > 0 && MongoSqlUtils.getTableType(session, currentName, table) == CatalogQuery.NonExists && MongoSqlUtils.getTableType(session, currentName, table.substring(0, split)) == CatalogQuery.Collection)
			{
				arrayPath = table.substring(split + dataSource.pathSeparator.length());
				table = table.substring(0, split);
			}
			else
			{
				statement.getInsert().accept(new TableExistenceChecker(new TableResolver(session.getTables(null, currentName, null)), session));
			}
			writer = new BsonWriter(this);
			writer.startDocument();
			writer.startElement(arrayPath == null ? "insert" : "update", 2);
			writer.setValue(table);
			writer.endElement();
			writer.startElement(arrayPath == null ? "documents" : "updates", 4);
		}
		idPresent = false;
		simpleMode = arrayPath == null;
		parentId = null;
		typeCodes = new int[statement.getInsert().getColumns().size()];
		for (int i = 0; i < statement.getInsert().getColumns().size(); i++)
		{
			Column col = (Column)statement.getInsert().getColumns().get(i);
			if (StringUtils.equalsIgnoreCase("_id", col.getName()))
			{
				idPresent = true;
			}
			if (col.getName().indexOf(dataSource.pathSeparator) >= 0)
			{
				simpleMode = false;
			}
			typeCodes[i] = AbstractMetaQuery.typeCodeForSql(col.getAssignment().isLiteral() ? col.getAssignment().getLiteral().getType() : 12);
		}
		DocumentBuilder root = null;
		if (simpleMode)
		{
			writer.startElement(count + "", 3);
		}
		else
		{
			root = new DocumentBuilder();
			root.name = count + "";
			root.type = 3;
		}
		if (dataSource.generateId && !idPresent && arrayPath == null)
		{
			if (simpleMode)
			{
				writer.startElement("_id", 7);
				writer.setValue(MongoSqlUtils.generateObjectId());
				writer.endElement();
			}
			else
			{
				appendDocumentField(root, idSpec, MongoSqlUtils.generateObjectId(), 7);
			}
		}
		// Parameters are bound in order, one per non-literal column, so paramIdx advances only for
		// those.
		int paramIdx = 0;
		for (int i = 0; i < statement.getInsert().getColumns().size(); i++)
		{
			Column col = (Column)statement.getInsert().getColumns().get(i);
			Object val = null;
			if (col.getAssignment().isLiteral())
			{
				Literal lit = col.getAssignment().getLiteral();
				if (lit.getValueType() != ValueType.NULL && lit != Literal.nullValue())
				{
					val = lit.asString(null);
				}
			}
			else if (options != null)
			{
				NamedParam param = options.get(paramIdx);
				if (param != null)
				{
					val = param.getValue();
					typeCodes[i] = AbstractMetaQuery.typeCodeForSql(QueryTranslator.toValue(val).getType());
					val = QueryTranslator.toValue(val).asString(null);
				}
				paramIdx++;
			}
			int dataType = val == null ? 10 : typeCodes[i];
			// ObjectId("hex") is an ObjectId; so is a bare 24-hex _id with ObjectIDFormat=IMPLICIT
			String objectId = dataType == 2 ? ValueParser.parseObjectId((String) val, StringUtils.equalsIgnoreCase("_id", col.getName()) ? dataSource.idFormat : NamingMode.EXPLICIT) : null;
			if (objectId != null)
			{
				val = objectId;
				dataType = 7;
			}
			// In array mode the _id or parent-id column picks the parent instead of becoming a
			// field, and a 24-hex-digit value is sent as type 7; an _index column is dropped.
			if (arrayPath != null && (StringUtils.equalsIgnoreCase("_id", col.getName()) || StringUtils.equalsIgnoreCase(dataSource.parentIdColumn, col.getName())))
			{
				parentId = val;
				parentIdType = val != null && val.toString().matches("[0-9a-fA-F]{24}") ? 7 : dataType;
			}
			else if (arrayPath != null && StringUtils.equalsIgnoreCase("_index", col.getName()))
			{
			}
			else if (simpleMode)
			{
				writer.startElement(col.getName(), dataType);
				writer.setValue(val);
				writer.endElement();
			}
			else
			{
				appendDocumentField(root, col, val, dataType);
			}
		}
		if (simpleMode)
		{
			writer.endElement();
		}
		else if (arrayPath != null)
		{
			// the row is added to the array of the parent document it names: {q: {_id}, u: {$addToSet: {path: row}}}
			if (parentId == null)
			{
				// Without a parent id the row cannot be placed, so this call throws before writing
				// it.
				throw ErrorMessages.newError("The row of the array table [{0}] must name its parent document with _id or {1}.", currentQuery.getName(), dataSource.parentIdColumn);
			}
			writer.startElement(count + "", 3);
			writer.startElement("q", 3);
			writer.startElement("_id", parentIdType);
			writer.setValue(parentId);
			writer.endElement();
			writer.endElement();
			writer.startElement("u", 3);
			writer.startElement("$addToSet", 3);
			// Renamed to the array path so $addToSet receives the row under that field.
			root.name = arrayPath;
			QueryTranslator.writeNode(root, writer);
			writer.endElement();
			writer.endElement();
			// With upsert true, a parent id that matches no document creates one.
			writer.startElement("upsert", 8);
			writer.writeCString("true");
			writer.endElement();
			writer.endElement();
		}
		else
		{
			QueryTranslator.writeNode(root, writer);
		}
		count++;
	}

	public void executeBatch() throws Exception
	{
		try
		{
			// An authentication failure is reported as a missing database.
			parent.authenticate(currentName);
		}
		catch (DriverException ex)
		{
			throw ErrorFactory2.createWithCause(ex, new DriverMessage(ErrorCategory.DATA_SOURCE, 0, ErrorMessages.format("The database '{0}' doesn't exist.", new Object[] { currentName })));
		}
		writer.endElement();
		if (dataSource.continueOnError)
		{
			// Unordered, the server keeps applying rows after one fails.
			writer.startElement("ordered", 8);
			writer.writeCString("false");
			writer.endElement();
		}
		endCommand();
		AuthRequest request = new AuthRequest(currentName, MongoProtocol.COMMAND_COLLECTION, dataSource.readPreference);
		request.limit = -1;
		request.command = writer;
		request.projection = new byte[0];
		BulkResultBuilder.sendBatch(this, request);
	}

	private void appendDocumentField(DocumentBuilder root, Column col, Object val, int dataType) throws Exception
	{
		ResultTreeUtil.populate(PathNode.fromPaths(
			new String[] {
				col.getName()
			}
		, new String[] {
				col.getName()
			}, ",", dataSource.pathSeparator
		), root, dataType, val);
	}

	public void reportError(int header, String errorMessage)
	{
		throw ErrorFactory2.create(ErrorMessages.newError(errorMessage));
	}

}
