/*
 * Supplies column metadata for tables and query projections. Table columns come from the
 * connection settings. A projection's columns are matched against the table's column map. When no
 * map or no matching field is found, it falls back to a SchemaSampler that types the columns from
 * sampled data.
 */
package AlvaTia;

final class ColumnMetadataLoader extends AbstractMetaQuery {
	public ColumnMetadataLoader(ConnectionSettings2 connection, MongoConnection2 conn, String mapName) throws Exception {
		super(conn, mapName);
		this.connection = connection;
	}

	@Override
	protected ColumnInfo2[] getColumns(String containerName, String structureName, CatalogQuery where) throws Exception {
		try {
			return connection.getColumns(dataNamespace, containerName, structureName);
		} catch (Exception e) {
			// A failure is logged at level 0 and reported as an empty column array rather than
			// thrown.
			super.connection.logMessage(StringUtils.getMessage(e), 0);
		}
		return new ColumnInfo2[0];
	}

	@Override
	protected ColumnInfo2[] getQueryColumns(String container, Object target) throws Exception {
		final ColumnDefinition node = (ColumnDefinition) target;
		ExpressionList<Column> columns = node.getColumns();
		TableIdentifier table = node.getTable();

		ColumnMap lookup = null;
		try {
			lookup = ColumnMapFactory.load(connection, dataNamespace, container, table.getName());
		} catch (Exception e) {
			super.connection.logMessage(StringUtils.getMessage(e), 0);
		}
		// Without a column map, for example when loading it failed above, column types come from
		// sampling instead.
		if (null == lookup) {
			return new SchemaSampler(super.connection, dataNamespace).getQueryColumns(container, target);
		}

		ColumnInfo2[] results = new ColumnInfo2[columns.size()];

		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			Object colInfo = null;
			// Function calls are typed by ColumnFactory from the call itself, with no table
			// lookup.
			if (column instanceof FunctionCall) {
				results[i] = ColumnFactory.create(i, (FunctionCall) column, connection);
			} else {
				ColumnInfo2 field;
				// A column already bound to a field uses that field and skips the name lookup.
				if (column.getReference() != null) {
					field = column.getReference().get();
				} else {
					field = lookup.find(column.getName());
				}
				if (null == field) {
					// a field the table's columns do not name: type the columns from a sample
					return new SchemaSampler(super.connection, dataNamespace).getQueryColumns(container, target);
				}
				results[i] = ColumnFactory.create(i, dataNamespace, container, column, table, field);
			}
		}

		return results;
	}

	private final ConnectionSettings2 connection;
}
