/*
 * System table sys_keycolumns, listing primary-key and foreign-key columns. initColumns defines
 * twelve fixed columns. getRows reads the catalog, schema, table and column filters and the IsKey
 * and IsForeignKey flags, asks the connection for keys, and builds one row per key column. Extra
 * columns are merged after the fixed ones, and primary-key rows are added before foreign-key rows.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class KeyColumnsTable extends SystemTable {

	public KeyColumnsTable() throws Exception {
		super("sys_keycolumns");
	}

	@Override
	public void initColumns() throws Exception {
		columns = new ColumnInfo2[12];

		// Java evaluates the array index before the right-hand side, so col++ stores at the old
		// index and col - 1 passes that same index, for example 0 for CatalogName.
		int col = 0;
		// column #1 CatalogName
		columns[col++] = stringColumn(col - 1, "CatalogName", 255);
		// column #2 SchemaName
		columns[col++] = stringColumn(col - 1, "SchemaName", 255);
		// column #3 TableName
		columns[col++] = stringColumn(col - 1, "TableName", 512);
		// column #4 ColumnName
		columns[col++] = stringColumn(col - 1, "ColumnName", 512);
		// column #5 IsKey
		columns[col++] = booleanColumn(col - 1, "IsKey");
		// column #6 IsForeignKey
		columns[col++] = booleanColumn(col - 1, "IsForeignKey");
		// column #7 PrimaryKeyName
		columns[col++] = stringColumn(col - 1, "PrimaryKeyName", 255);
		// column #8 ForeignKeyName
		columns[col++] = stringColumn(col - 1, "ForeignKeyName", 255);
		// column #9 ReferencedCatalogName
		columns[col++] = stringColumn(col - 1, "ReferencedCatalogName", 512);
		// column #10 ReferencedSchemaName
		columns[col++] = stringColumn(col - 1, "ReferencedSchemaName", 512);
		// column #11 ReferencedTableName
		columns[col++] = stringColumn(col - 1, "ReferencedTableName", 512);
		// column #12 ReferencedColumnName
		columns[col++] = stringColumn(col - 1, "ReferencedColumnName", 512);

		// The base initialization runs only after the array is filled.
		super.initColumns();
	}

	@Override
	public List<ValueMapper> getRows(QueryContext job, StatementHandle execContext,
	                                        ColumnDefinition column, ExecuteOptions options) throws Exception {
		Connection2 connection = job.getConnection();

		// Get the arguments with which this is called
		String catalog = getFilterValue(column, "CatalogName", options);
		String schema = getFilterValue(column, "SchemaName", options);
		String table = getFilterValue(column, "TableName", options);
		List<ValueMapper> rows = new ArrayList<ValueMapper>();
		// A table filter that is a pattern returns no rows, while an empty or missing table passes
		// through.
		if (!StringUtils.isEmpty(table) && StringUtils.isPattern(table, null)) return rows;

		NameFilter cols = getNameFilter(column, "ColumnName", options);
		String foreignKeyString = getFilterValue(column, "IsForeignKey", options);
		String keyString = getFilterValue(column, "IsKey", options);

		// Check if the arguments says that this is called for primary keys or foreign keys
		// or both, or neither!!
		boolean isForeignKey = false;
		boolean isKey = false;
		// Neither flag given means both kinds are listed. With IsKey alone the parse fallback is
		// true, otherwise false. For example, IsKey=false alone leaves both flags false and yields
		// an empty result.
		if (foreignKeyString != null && keyString != null) {
			isForeignKey = StringUtils.parseBoolean(foreignKeyString, false);
			isKey = StringUtils.parseBoolean(keyString, false);
		} else if (foreignKeyString != null && keyString == null) {
			isForeignKey = StringUtils.parseBoolean(foreignKeyString, false);
		} else if (foreignKeyString == null && keyString != null) {
			isKey = StringUtils.parseBoolean(keyString, true);
		} else {
			isForeignKey = true;
			isKey = true;
		}

		// Extra columns follow the twelve fixed ones, and the index maps column names to positions
		// for newRow.
		ExtraColumn[] types = getExtraColumns(job);
		ColumnInfo2[] handles = mergeColumns(columns, types);
		HashMap index = indexColumns(handles);

		if (isKey) {
			try {
				KeyInfo[] keys = connection.getPrimaryKeys(catalog, schema, table);
				if (keys != null) {
					for (int i = 0; i < keys.length; i++) {
						KeyInfo item = keys[i];
						// An exact column name takes precedence over a pattern, and with neither
						// filter every key column is kept.
						if (cols.exactName != null) {
							// If we want to filter based on exact field name, and this is
							// not the one, then go to the next one!
							if (!StringUtils.equalsIgnoreCase(cols.exactName, item.getColumnName()))
								continue;
						} else if (cols.pattern != null) {
							// If we want to filter based on a pattern, and this matches
							// the pattern, then continue on with the logic!
							if (!StringUtils.matchesFilter(cols.pattern, item.getColumnName()))
								continue;
						}
						// The row is sized to all merged columns so that fillExtraValues can write
						// past index 11. The foreign-key columns 7 to 11 stay null here.
						Vector row = new Vector<Object>(handles.length);
						((Vector) row).setSize(handles.length);

						((Vector) row).set(0, item.getCatalog());
						((Vector) row).set(1, item.getSchema());
						((Vector) row).set(2, item.getTableName());
						((Vector) row).set(3, item.getColumnName());
						((Vector) row).set(4, "true"); // IsKey
						((Vector) row).set(5, "false"); // IsForeignKey
						((Vector) row).set(6, item.getKeyName());
						((Vector) row).set(7, null);
						((Vector) row).set(8, null);
						((Vector) row).set(9, null);
						((Vector) row).set(10, null);
						((Vector) row).set(11, null);

						// Add the object to the array of Vector's!
						fillExtraValues(types, row, item);
						rows.add(newRow(index, row));
					}
				}
			} catch (Exception exp) {
				// A failure is rethrown if shouldRethrow says so. An ignorable error returns the
				// rows gathered so far and skips the foreign-key pass. Any other error is dropped
				// and processing continues.
				if (shouldRethrow(job, execContext, exp)) {
					throw exp;
				}

				if (ErrorFactory2.isIgnorable(exp)) {
					return rows;
				}
			}
		}
		if (isForeignKey) {
			try {
				ForeignKeyInfo[] fkeys = connection.getForeignKeys(catalog, schema, table);
				for (int i = 0; (fkeys != null) && i < fkeys.length; i++) {
					ForeignKeyInfo item = fkeys[i];
					Vector row = new Vector(handles.length);
					((Vector) row).setSize(handles.length);

					((Vector) row).set(0, item.getCatalog());
					((Vector) row).set(1, item.getSchema());
					((Vector) row).set(2, item.getTable());
					((Vector) row).set(3, item.getColumn());
					((Vector) row).set(4, "false"); // IsKey
					((Vector) row).set(5, "true"); // IsForeignKey
					((Vector) row).set(6, item.getPrimaryKeyName());
					((Vector) row).set(7, item.getForeignKeyName());
					String refCatalog = item.getReferencedCatalog();
					// A missing referenced catalog or schema falls back to the connection's
					// default.
					if (refCatalog == null) ((Vector) row).set(8, connection.getDefaultCatalog());
					else ((Vector) row).set(8, refCatalog);
					String refSchema = item.getReferencedSchema();
					if (refSchema == null) ((Vector) row).set(9, connection.getDefaultSchema());
					else ((Vector) row).set(9, refSchema);
					((Vector) row).set(10, item.getReferencedTable());
					((Vector) row).set(11, item.getReferencedColumn());

					fillExtraValues(types, row, item);
					rows.add(newRow(index, row));
				}
			} catch (Exception exp) {
				if (shouldRethrow(job, execContext, exp)) {
					throw exp;
				}

				if (ErrorFactory2.isIgnorable(exp)) {
					return rows;
				}
			}
		}

		return rows;
	}
}
