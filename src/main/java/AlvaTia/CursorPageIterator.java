package AlvaTia;

/**
 * Iterates a find result page by page, using getMore to fetch further batches.
 */
class CursorPageIterator implements StatusProvider
{
	private static final PathNode initialPath =
			PathNode.fromPaths(AbstractMetaQuery.FIRST_BATCH_FIELDS, AbstractMetaQuery.FIRST_BATCH_FIELDS);
	private static final PathNode nextPath =
			PathNode.fromPaths(AbstractMetaQuery.NEXT_BATCH_FIELDS, AbstractMetaQuery.NEXT_BATCH_FIELDS);
	private static final PathNode cursorIdPath =
			PathNode.fromPaths(new String[] {"cursor.id"}, new String[] {"cursor.id"});
	private static final PathNode cursorNsPath =
			PathNode.fromPaths(new String[] {"cursor.ns"}, new String[] {"cursor.ns"});

	private final MongoConnection2 context;
	private final String schemaName;
	private final String tableName;
	private DocumentBuilder cursorId;
	private DocumentBuilder cursorNamespace;
	private CursorState2 cursorState;
	private ExpressionList<Column> columns = new ExpressionList<Column>();

	public CursorPageIterator(MongoConnection2 context, String schemaName, String tableName)
	{
		this.context = context;
		this.schemaName = schemaName;
		this.tableName = tableName;
	}

	public void setColumns(ExpressionList<Column> columns)
	{
		this.columns = columns;
	}

	@Override
	public boolean isReady() throws Exception
	{
		if (cursorState == null)
		{
			int skipSize = QueryCursor.countExcess(context, context.getSettings(), schemaName, tableName);

			ColumnDefinition dummySelect = new ColumnDefinition(null);
			dummySelect.setColumns(columns);
			TableIdentifier identifier = new TableIdentifier(
					(String) null, schemaName, tableName);
			identifier = identifier.normalized();
			dummySelect.setTable(identifier);
			if (context.getSettings().rowScanDepth > 0)
			{
				dummySelect.setLimit(new ArgumentValue
						(new Literal(ValueType.NUMBER, context.getSettings().rowScanDepth + "")));
			}
			dummySelect.setOffset(new ArgumentValue(new Literal(ValueType.NUMBER, skipSize + "")));

			// Execute the messages
			FindCommandBuilder builder = new FindCommandBuilder(null, context.getSettings());
			builder.initFrom(dummySelect);

			CommandRunner runner = new CommandRunner(context);
			QueryResult result = runner.sendMessage(schemaName, builder);

			DocumentBuilder cursor = BsonUtil.findNode(result.getDocuments().get(0), initialPath);
			this.cursorId = BsonUtil.findNode(result.getDocuments().get(0), cursorIdPath);
			this.cursorNamespace = BsonUtil.findNode(result.getDocuments().get(0), cursorNsPath);

			if(cursor == null || cursor.childCount() == 0)
			{
				return false;
			}
			clearNodeValues(cursor);
			cursorState = new CursorState2(cursor.getChildren());
		}

		if (cursorState.hasNext())
		{
			return true;
		}

		// Get next page from Mongo DB
		long cursor = StringUtils.parseLong(cursorId.value + "", 0L);
		if (cursor == 0L)
		{
			return false;
		}
		String[] schemaAndTable = cursorNamespace == null
				? new String[] {schemaName, tableName}
			: MongoSqlUtils.splitQualifiedName(cursorNamespace.value + "", schemaName);

		CommandRunner runner = new CommandRunner(context);
		QueryResult result = runner.getMore(schemaAndTable[0], schemaAndTable[1], cursor);

		DocumentBuilder nextPage = BsonUtil.findNode(result.getDocuments().get(0), nextPath);
		this.cursorId = BsonUtil.findNode(result.getDocuments().get(0), cursorIdPath);
		this.cursorNamespace = BsonUtil.findNode(result.getDocuments().get(0), cursorNsPath);

		if(nextPage == null || nextPage.childCount() == 0)
		{
			return false;
		}
		clearNodeValues(nextPage);
		cursorState = new CursorState2(nextPage.getChildren());
		return cursorState.hasNext();
	}
	
	private static void clearNodeValues(DocumentBuilder topLevelNode)
	{
		if(null == topLevelNode) return;
		
		topLevelNode.name = null;
		for(int i = 0; i < topLevelNode.childCount(); i++)
		{
			final DocumentBuilder currentNode = topLevelNode.getChild(i);
			currentNode.name = null;
			currentNode.parent = null;
			for(int j = 0; j < currentNode.childCount(); j++)
			{
				final DocumentBuilder sibling = currentNode.getChild(j);
				sibling.parent = null;
			}
		}
	}

	@Override
	public DocumentBuilder getStatus()
	{
		return cursorState.next();
	}
}
