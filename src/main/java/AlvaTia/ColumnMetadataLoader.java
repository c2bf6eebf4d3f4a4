package AlvaTia;

final class ColumnMetadataLoader extends AbstractTableMetadata {
	public ColumnMetadataLoader(ConnectionSettings2 connection, MongoConnection2 conn, String mapName) throws Exception {
		super(conn, mapName);
		this.connection = connection;
	}

	@Override
	protected ColumnInfo2[] loadColumns(String containerName, String structureName, CatalogQuery where) throws Exception {
		try {
			return connection.getColumns(databaseName, containerName, structureName);
		} catch (Exception e) {
			context.logMessage(StringUtils.describe(e), 0);
		}
		return new ColumnInfo2[0];
	}

	@Override
	protected ColumnInfo2[] loadColumns(String container, Object target) throws Exception {
		final PropertyNode node = (PropertyNode) target;
		ExpressionList<Column> columns = node.getSelectList();
		TableIdentifier table = node.getTable();

		ColumnMap lookup = null;
		try {
			lookup = ColumnMapFactory.load(connection, databaseName, container, table.getName());
		} catch (Exception e) {
			context.logMessage(StringUtils.describe(e), 0);
		}
		if (null == lookup) {
			return new SchemaSampler(context, databaseName).sampleResult(container, target);
		}

		ColumnInfo2[] results = new ColumnInfo2[columns.size()];

		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			Object colInfo = null;
			if (column instanceof FunctionCall) {
				results[i] = columnFactory.create(i, (FunctionCall) column, connection);
			} else {
				ColumnInfo2 field;
				if (column.getInfo() != null) {
					field = column.getInfo().get();
				} else {
					field = lookup.get(column.getName());
				}
				results[i] = columnFactory.create(i, databaseName, container, column, table, field);
			}
		}

		return results;
	}

	private final ConnectionSettings2 connection;
}
