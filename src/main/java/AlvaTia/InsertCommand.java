package AlvaTia;

import java.util.ArrayList;

final class InsertCommand extends QueryResultBase implements ConnectionContract
{
	private Boolean idPresent = false;
	private Boolean simpleMode = true;
	private int[] typeCodes;
	private static final TableDescriptor writeErrorsField = TableDescriptor.forColumn(TableIdentifier.parse("$cmd.writeErrors").normalize());
	private static Column idSpec = new ColumnReference("_id");
	private static Reference idField = new Reference(new ColumnInfo2("_id", 12, 2000));
	static {
		idSpec.setReference(idField);
	}
	public InsertCommand(ConnectionSettings2 connectionSettings, MongoConnection2 parentConnection)
	{
		super(connectionSettings, parentConnection);
	}

	public void execute(StatementHandle handle, ParsedStatement statement) throws Exception
	{
		execute(handle, statement, null);
	}

	public void execute(StatementHandle handle, ParsedStatement statement, ExecuteOptions options) throws Exception
	{
		if (writer == null)
		{
			idPresent = false;
			simpleMode = true;
			currentName = MongoSqlUtils.resolveSchema(statement.getInsert().getCollection(), dataSource);
			currentQuery = statement.getInsert().getCollection();
			typeCodes = new int[statement.getInsert().getColumns().size()];
			statement.getInsert().setCallback(new InsertCallback(owner, dataSource.options, statement.getInsert().getDocumentList()));
			for (int i = 0; i < statement.getInsert().getColumns().size(); i++)
			{
				Column col = (Column)statement.getInsert().getColumns().get(i);
				if (StringUtils.equalsIgnoreCase("_id", col.getName()))
				{
					idPresent = true;
				}
				if (col.getName().indexOf(dataSource.delimiter) >= 0)
				{
					simpleMode = false;
				}
				typeCodes[i] = QueryTranslator.columnDataType(col.getInfo().getDataType());
			}
			writer = new BsonWriter(this);
			writer.startDocument();
			writer.startElement("insert", 2);
			writer.setValue(statement.getInsert().getDocumentList());
			writer.endElement();
			writer.startElement("documents", 4);
		}
		DocumentBuilder root = null;
		if (simpleMode)
		{
			writer.startElement(count + "", 3);
		}
		else
		{
			root = new DocumentBuilder();
			root.fieldName = count + "";
			root.typeCode = 3;
		}
		if (dataSource.ensureIds && !idPresent)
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
		int paramIdx = 0;
		for (int i = 0; i < statement.getInsert().getColumns().size(); i++)
		{
			Column col = (Column)statement.getInsert().getColumns().get(i);
			Object val = null;
			if (col.getValueSource().hasLiteral())
			{
				Literal lit = col.getValueSource().getLiteral();
				if (lit.getType() != ValueType.NULL && lit != Literal.nullValue())
				{
					val = lit.getValue();
				}
			}
			else if (options != null)
			{
				NamedParam param = options.get(paramIdx);
				if (param != null)
				{
					val = param.getValue();
				}
				paramIdx++;
			}
			int dataType = val == null ? 10 : typeCodes[i];
			if (simpleMode)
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
		else
		{
			QueryTranslator.writeNode(root, writer);
		}
		count++;
	}

	public int[] getResults() throws Exception
	{
		try
		{
			session.useDatabase(currentName);
		}
		catch (DriverException ex)
		{
			throw ErrorFactory2.wrapWithCause(ex, new DriverMessage(ErrorCategory.DATA_SOURCE, 0, ErrorMessages.format("The database '{0}' doesn't exist.", new Object[] { currentName })));
		}
		writer.endElement();
		if (dataSource.ordered)
		{
			writer.startElement("ordered", 8);
			writer.writeCString("false");
			writer.endElement();
		}
		writer.closeElement();
		AuthRequest request = new AuthRequest(currentName, MongoProtocol.COMMAND_COLLECTION, dataSource.wireVersion);
		request.batchLimit = -1;
		request.writer = writer;
		request.payload = new byte[0];
		CommandResult res = CommandResult.parse(ParsedStatement.parse("SELECT index, code, errmsg, errInfo FROM [$cmd.writeErrors]").getStatement(), dataSource);
		ErrorResultSet errors = new ErrorResultSet(dataSource, writeErrorsField.tableItem, res.names, res.types);
		PagedResultSet result = new PagedResultSet(session, request, errors);
		ArrayList valList = new ArrayList();
		BulkResultBuilder.reportErrors(session, result, valList);
		result.close();
		this.columnIndexes = new int[count];
		this.errors = new Exception[count];
		BulkResultBuilder.fillErrors(this.columnIndexes, this.errors, valList);
		return this.columnIndexes;
	}

	private void appendDocumentField(DocumentBuilder root, Column col, Object val, int dataType) throws Exception
	{
		PathPopulator.populate(PathNode.fromPaths(
			new String[] {
				col.getName()
			}
		, new String[] {
				col.getName()
			}, ",", dataSource.delimiter
		), root, dataType, QueryTranslator.convertValue(val, dataType, false));
	}

	public void throwError(int header, String errorMessage)
	{
		throw ErrorFactory2.create(ErrorMessages.newError(errorMessage));
	}

}
