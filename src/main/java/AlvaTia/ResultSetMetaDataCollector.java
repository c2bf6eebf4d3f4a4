/*
 * Describes the columns of a parsed query on one table as result-set metadata. listColumns is not
 * supported; fetchColumns takes the query definition as its handle and builds one ColumnInfo2 per
 * selected expression. A single-document query yields one DOCUMENT column, function calls are
 * typed from their function, and other columns reuse their binding or the table metadata from the
 * settings. Sizes come from the connection's resolver when the settings are a Connection2,
 * otherwise from a default resolver.
 */
package AlvaTia;

import java.util.List;

final class ResultSetMetaDataCollector extends AbstractMetaQuery {
	/**
	 * Source of the table's column metadata; also supplies the type resolver when it is a
	 * Connection2.
	 */
	private ConnectionSettings2 source;
	/**
	 * Passed as the schema name of every built column.
	 */
	private String tableName;

	public ResultSetMetaDataCollector(MongoConnection2 con, ConnectionSettings2 settings, String tab) throws Exception {
		super(con, null);
		this.source = settings;
		this.tableName = tab;
	}

	@Override
	protected ColumnInfo2[] listColumns(String schema, String table, CatalogQuery query) throws Exception {
		throw ErrorFactory2.fromMessage(new DriverMessage(ErrorCategory.DATA_SOURCE, 0, "No support."));
	}

	@Override
	protected ColumnInfo2[] fetchColumns(String schema, Object handle) throws Exception {
		// The handle must be the query's ColumnDefinition; infos has one slot per selected
		// expression.
		ColumnDefinition definition = (ColumnDefinition)handle;
		ColumnInfo2[] infos = new ColumnInfo2[definition.getColumns().size()];
		Object index = null;
		TypeResolver resolver;
		if (this.source instanceof Connection2) {
			resolver = ((Connection2)this.source).getTypeResolver();
		}
		else {
			resolver = new DefaultTypeResolver(null);
		}
		ExpressionList expssions = definition.getColumns();
		// A single-document query is described as one DOCUMENT column of type code 12, named by
		// the first expression's alias.
		if (MongoSqlUtils.hasSingleDocumentArg(definition)) {
			TypeBounds osTypes = resolver.resolve(12, -1, -1, -1);
			infos[0] = new ColumnMeta(0, (String)null, this.tableName, (String)null, (String)null, "DOCUMENT", ((Column)expssions.get(0)).getAlias(), 12, 0, osTypes.columnSize, osTypes.precision, osTypes.scale, false, false, false, true, true, false, false, (String)null, (String)null, (List)null);
			return infos;
		}
		// Table metadata is fetched once per call and looked up by name for each column.
		ColumnMap cols = new ColumnMap(this.source.getColumns(null, this.tableName, definition.getTable().getName()));
		for (int x = 0; x < infos.length; ++x) {
			Column column = (Column)expssions.get(x);
			ColumnInfo2 info = null;
			if (column instanceof FunctionCall) {
				info = this.aggregateColumn((FunctionCall)column, x, resolver, cols);
			}
			else {
				info = this.metadataColumn(column, x, cols);
			}
			infos[x] = info;
		}
		return infos;
	}

	private ColumnInfo2 aggregateColumn(FunctionCall aggregate, int position, TypeResolver resolver, ColumnMap cols) throws Exception {
		// COUNT and COUNT_DISTINCT give code 4, COUNT_BIG -5, AVG 8, MAX and MIN copy the argument
		// column's type, SUM copies it but turns 4 into -5; any other function keeps -99.
		int jdbcType = -99;
		if (StringUtils.equalsIgnoreCase("COUNT", aggregate.getName()) || StringUtils.equalsIgnoreCase("COUNT_DISTINCT", aggregate.getName())) {
			jdbcType = 4;
		}
		else if (StringUtils.equalsIgnoreCase("COUNT_BIG", aggregate.getName())) {
			jdbcType = -5;
		}
		else if (StringUtils.equalsIgnoreCase("SUM", aggregate.getName())) {
			// SUM, MAX and MIN take the first argument as a ColumnReference and look it up in the
			// table metadata.
			ColumnInfo2 info = cols.find(((ColumnReference)aggregate.getArguments().get(0)).getName());
			jdbcType = info.getDataType();
			if (4 == info.getDataType()) {
				jdbcType = -5;
			}
		}
		else if (!StringUtils.equalsIgnoreCase("MAX", aggregate.getName()) && !StringUtils.equalsIgnoreCase("MIN", aggregate.getName())) {
			if (StringUtils.equalsIgnoreCase("AVG", aggregate.getName())) {
				jdbcType = 8;
			}
		}
		else {
			jdbcType = cols.find(((ColumnReference)aggregate.getArguments().get(0)).getName()).getDataType();
		}
		// Size, precision and scale come from the resolver for the chosen type code.
		TypeBounds osTypes = resolver.resolve(jdbcType, -1, -1, -1);
		return new ColumnMeta(position, (String)null, this.tableName, (String)null, (String)null, aggregate.getName(), aggregate.getAlias(), jdbcType, 0, osTypes.columnSize, osTypes.precision, osTypes.scale, false, false, false, false, true, false, false, (String)null, (String)null, (List)null);
	}

	private ColumnInfo2 metadataColumn(Column column, int position, ColumnMap cols) throws Exception {
		// A bound column's own info is returned unchanged, so its position is not set from x.
		if (column.getBinding() != null) {
			return column.getBinding().getColumnInfo();
		}
		ColumnInfo2 info = cols.find(column.getName());
		// The column's table alias, when present, replaces the metadata table name; key,
		// auto-increment and hidden are always false.
		return new ColumnMeta(position, (String)null, this.tableName, (String)null, (column.getTable() != null) ? column.getTable().getAlias() : info.getTableName(), column.getName(), column.getAlias(), info.getDataType(), info.getDataSubType(), info.getColumnSize(), info.getPrecision(), info.getScale(), false, false, false, info.isNullable(), info.isSearchable(), info.isReadOnly(), info.isCaseSensitive(), info.getDefaultValue(), info.getDescription(), (List)null);
	}
}
