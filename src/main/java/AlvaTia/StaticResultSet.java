/*
 * Exposes a ColumnCursor as a result source over fixed column metadata, converting each raw cursor
 * value to the column's type or to an override type.
 */
package AlvaTia;

final class StaticResultSet extends ValueConverter implements ResultSource {

	@Override
	public boolean isBeforeFirst() throws Exception {
		// Reports not-before-first no matter where the cursor is, and isNull likewise always
		// reports false.
		return false;
	}

	public StaticResultSet(ColumnInfo2[] columns,
	                       ColumnCursor cursor,
	                       ConnectionConfig connection) throws Exception {
		super(connection);
		this.columns = columns;
		this.cursor = cursor;
	}

	@Override
	public boolean hasNextRow() throws Exception {
		return cursor.hasNext();
	}

	@Override
	public boolean isNull(int columnIndex) throws Exception {
		return false;
	}

	@Override
	public void close() throws Exception {
		// Closing resets the cursor rather than releasing it.
		cursor.reset();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		return getValue(columnIndex, columns[columnIndex].getType());
	}

	@Override
	public Object getValue(int columnIndex, int jdbcOverride) throws Exception {
		Object val = convertValue(columns[columnIndex], jdbcOverride, cursor.getValue(columnIndex));
		// Date-time wrappers are unwrapped only when the connection's convertDateTime setting is
		// on.
		if (val instanceof DateTimeValue) {
			if (connection.convertDateTime) {
				return ((DateTimeValue) val).getValue();
			}
		}
		return val;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		// -1 is returned in place of a row count.
		return -1;
	}

	@Override
	public void setListener(EventListener listener) {
	}

	private final ColumnCursor cursor;
	private final ColumnInfo2[] columns;
}
