/*
 * Works out a column's display size from one row of column metadata, finding the DataType,
 * DisplaySize and NumericPrecision columns by name, and builds integer type bounds once, caching
 * them for later calls.
 */
package AlvaTia;

import java.sql.Types;

class ColumnDescriptor extends AbstractColumnHandler {

	@Override
	public Object getDisplaySize(ColumnContext context, ResultSource gresults) throws Exception {
		// Defaults used when a metadata column is absent: VARCHAR type, display size 2000 and
		// precision 0.
		int type = Types.VARCHAR;
		int displaySize = 2000;
		int precision = 0;
		ColumnInfo2[] fieldNames = gresults.getColumns();
		int c;
		ColumnMap map = new ColumnMap(fieldNames);
		c = map.indexOf("DataType", null);
		if (c > -1) {
			type = (Integer) gresults.getValue(c, Types.INTEGER);
		}

		c = map.indexOf("DisplaySize", null);
		if (c > -1) {
			String info = (String) gresults.getValue(c, Types.VARCHAR);
			// An unparsable DisplaySize becomes -1, which skips the switch and makes the method
			// return null.
			displaySize = StringUtils.parseInt(info, -1);
		}

		c = map.indexOf("NumericPrecision", null);
		if (c > -1) {
			String info = (String) gresults.getValue(c, Types.VARCHAR);
			precision = StringUtils.parseInt(info, -1);
		}

		if (displaySize > -1) {
			switch (type) {
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.DOUBLE:
					// Numeric types report precision instead of display size; a NumericPrecision
					// that failed to parse is returned here as -1.
					return precision;

				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.VARCHAR:
				case Types.BOOLEAN:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				case Types.OTHER:
				case Types.JAVA_OBJECT:
				case Types.BLOB:
					return displaySize;

				default:
					return displaySize;
			}
		}
		return null;
	}

	@Override
	public TypeBounds getTypeBounds(ColumnContext context) throws Exception {
		// Built on the first call from the context's type and reused after that.
		if (metadata == null) {
			int[] bounds = SqlTypes.getTypeInfo(context.getType(), Types.INTEGER, null, null, null, false);
			metadata = new TypeBounds(Types.INTEGER, bounds[0], bounds[1], bounds[2]);
		}
		return metadata;
	}

	private TypeBounds metadata;
}
