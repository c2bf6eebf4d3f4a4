/*
 * Collects column metadata as a visitor. Each addColumn call turns a column and its info into a
 * ColumnMeta row appended to rows. With includeAll, a missing info gets a placeholder and
 * COLUMN_NOT_FOUND errors are flagged to skip. Expression columns that are hidden, or
 * pseudo-columns the filter rejects, are dropped. Exceptions raised during that check are stored
 * for getException instead of thrown. setExtended and setFilter affect only columns visited after
 * they are called.
 */
package AlvaTia;

public class ColumnMetadataCollector implements ColumnVisitor {
	private Exception exception;
	private ColumnMap rows;
	private boolean extended;
	private boolean includeAll;
	private ColumnFilter filter;

	public ColumnMetadataCollector(boolean all) {
		this.extended = false;
		this.includeAll = false;
		this.rows = new ColumnMap();
		this.includeAll = all;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public void setFilter(ColumnFilter filter) {
		this.filter = filter;
	}

	@Override
	public void addColumn(Statement2 selectStatement, TableIdentifier tableID, Column column, ColumnInfo2 info) {
		if (this.includeAll) {
			String schema = (tableID != null ? tableID.getName() : "");
			String name = column.getName();
			// Only with includeAll is a null info replaced, by a placeholder built from the table
			// name and column name, so the reads below have an object to use.
			if (info == null) {
				info = new ColumnInfo2(-1, "", "", schema, name, 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
			}
		}
		boolean skip = false;
		String schema = info.getTableName();
		String name = info.getColumnName();
		if (tableID != null) {
			schema = tableID.getAlias();
		}
		if (column instanceof ExpressionColumn) {
			try {
				if (StringUtils.toBoolean(info.getProperty("IsPseudoColumn"), false) && this.filter != null && !this.filter.accepts(schema, name)) {
					skip = true;
				}
				else if (info.isHidden()) {
					skip = true;
				}
			}
			catch (Exception e) {
				this.exception = e;
			}
		}
		else {
			// Non-expression columns are reported under their alias instead of info's column name.
			name = column.getAlias();
		}
		if (!skip) {
			// The row count before appending is the position, so rows are numbered from zero in
			// visit order.
			this.rows.append(this.buildColumn(this.rows.count(), info, schema, name));
		}
	}

	@Override
	public void onError(Statement2 selectStatement, TableIdentifier tableID, Column column, DriverException exception, boolean[] fSkip) {
		if (this.includeAll && StringUtils.equalsIgnoreCase(ErrorFactory.getErrorCode((DriverMessage)null, (Throwable)exception), "COLUMN_NOT_FOUND")) {
			fSkip[0] = true;
		}
	}

	public ColumnMap getRows() {
		return this.rows;
	}

	public Exception getException() {
		return this.exception;
	}

	private ColumnMeta buildColumn(int position, ColumnInfo2 info, String tableName, String refName) {
		// Extended rows always report nullable as true and read-only and case-sensitive as false,
		// instead of copying those from info.
		if (this.extended) {
			return new ColumnMeta(position, info.getCatalogName(), info.getSchemaName(), info.getTableName(), tableName, refName, refName, info.getDataType(), info.getDataSubType(), info.getColumnSize(), info.getPrecision(), info.getScale(), info.isKey(), info.isAutoIncrement(), info.isHidden(), true, info.isSearchable(), false, false, info.getDefaultValue(), info.getDescription(), ColumnTypes.fromSource((ColumnSource)info));
		}
		return new ColumnMeta(position, info.getCatalogName(), info.getSchemaName(), info.getTableName(), tableName, refName, refName, info.getDataType(), info.getDataSubType(), info.getColumnSize(), info.getPrecision(), info.getScale(), info.isKey(), info.isAutoIncrement(), info.isHidden(), info.isNullable(), info.isSearchable(), info.isReadOnly(), info.isCaseSensitive(), info.getDefaultValue(), info.getDescription(), ColumnTypes.fromSource((ColumnSource)info));
	}
}
