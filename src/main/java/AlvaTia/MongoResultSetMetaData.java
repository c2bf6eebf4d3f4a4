/*
 * Exposes JDBC result-set metadata for an array of ColumnInfo, with 1-based column numbers mapped
 * to index column - 1. The constructor first runs adjustColumns, which reports boolean columns as
 * INTEGER and rebuilds unsigned ones with TypeMapper.promoteUnsigned, and every later answer reads
 * the adjusted array. Type names are computed on demand and cached per column in typeNames.
 */
package AlvaTia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class MongoResultSetMetaData implements ResultSetMetaData {

	private ColumnInfo[] columns;

	/**
	 * Cache for getColumnTypeName, one slot per column, null until first requested.
	 */
	private String[] typeNames;

	protected MongoResultSetMetaData(ColumnInfo[] columns) throws DriverException {
		this.columns = adjustColumns(columns);
		if (this.columns != null) {
			this.typeNames = new String[columns.length];
		}
	}

	public int getColumnCount() throws SQLException {
		return (this.columns != null) ? this.columns.length : 0;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return this.columns[column - 1].isAutoIncrement();
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return true;
	}

	public boolean isSearchable(int column) throws SQLException {
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	public int isNullable(int column) throws SQLException {
		ColumnInfo columnInfo = columns[column - 1];
		return columnInfo.isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
	}

	public boolean isSigned(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];

		String value = null;
		// An IsUnsigned property, when present, decides: the column is signed only when the value
		// equals "false". Without it, the listed numeric types are signed and all others are not.
		if ((value = columnInfo.getProperty("IsUnsigned")) != null) {
			return StringUtil.isEqual("false", value);
		}
		
		switch (columnInfo.getType()) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.NUMERIC:
		case Types.TINYINT:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];
		return columnInfo.getDisplaySize();
	}

	public String getColumnLabel(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];
		String ret = columnInfo.getLabel();
		// A null or empty label falls back to the column name.
		if ((ret == null) || ret.length() <= 0) {
			ret = getColumnName(column);
		}
		return ret;
	}

	public String getColumnName(int column) throws SQLException {
		return this.columns[column - 1].getName();
	}

	public String getSchemaName(int column) throws SQLException {
		return this.columns[column - 1].getSchemaName();
	}

	public int getPrecision(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];

		int type = columnInfo.getType();
		int displaySize = columnInfo.getDisplaySize();
		int precision;

		// A negative display size gives precision 0 for every type. Otherwise numeric and
		// date-time types report the column's own precision, type 66647 reports 36, and the rest
		// report the display size, e.g. 255 for a VARCHAR whose display size is 255.
		if (displaySize > -1) {
			precision = displaySize;
			switch (type) {
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.NUMERIC:
			case Types.TINYINT:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.DECIMAL:
				precision = columns[column - 1].getPrecision();
				break;
			case 66647:
				precision = 36;
				break;
			default:
				precision = displaySize;
			}
		} else {
			precision = 0;
		}

		return precision;
	}

	public int getScale(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];
		int scale = columnInfo.getScale();
		// Date-time scales are capped at 7, and any negative scale becomes 0; a timestamp with
		// scale 9 reports 7, and one with scale -1 reports 0.
		if (TypeUtil.isTemporal(columns[column - 1].getType())) {
			if (scale > -1)
				scale = Math.min(scale, 7);
			else
				scale = 0;
		} else if (scale <= -1)
			scale = 0;

		return scale;
	}

	public String getTableName(int column) throws SQLException {
		return this.columns[column - 1].getTableName();
	}

	public String getCatalogName(int column) throws SQLException {
		return this.columns[column - 1].getCatalogName();
	}

	@Override
	public String getColumnClassName(int i) throws SQLException {
		// Uses the mapped code from getColumnType, so class names follow its VARCHAR and other
		// remappings rather than the stored type.
		return JavaTypes.getClassName(getColumnType(i));
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		ColumnInfo columnInfo = this.columns[column - 1];

		int type = columnInfo.getType();

		// Four extended codes are reported as VARCHAR. Any other code whose low 16 bits are 1111,
		// such as 1111 itself or 132183 (2 * 65536 + 1111), is reported as 1111; only after that
		// check does a SystemDataType of datetimeoffset turn the code into -155.
		switch (type) {
		case 66647:
		case 65538:
		case 65537:
		case 65536:
			return Types.VARCHAR;
		default:
			if (1111 == (0xffff & type)) {
				return 1111;
			}
			String s = columnInfo.getProperty("SystemDataType");
			if (StringUtil.isEqual("datetimeoffset", s)) {
				return -155;
			}
			return type;
		}
	}

	public String getColumnTypeName(int column) throws SQLException {

		// A failed lookup is rethrown as SQLException and not cached, so the next call tries
		// again.
		if (this.typeNames[column - 1] == null) {
			ColumnInfo columnInfo = this.columns[column - 1];
			String columnTypeName;
			try {
				columnTypeName = TypeNames.getTypeName(columnInfo, null);
			} catch (DriverException e) {
				throw new SQLException(e);
			}
			this.typeNames[column - 1] = columnTypeName;
		}
		return this.typeNames[column - 1];
	}

	public boolean isReadOnly(int column) throws SQLException {
		return this.columns[column - 1].isReadOnly();
	}

	public boolean isWritable(int column) throws SQLException {
		// Gives the same answer as isSearchable, which is false for every column.
		return isSearchable(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
		return false;
	}

	public ColumnInfo[] adjustColumns(ColumnInfo[] columns) throws DriverException {
		// Columns that need no change are reused as is. A rebuilt column receives only owner,
		// table name, alias, name, label, new type and display size from the original, so a
		// boolean column comes back typed INTEGER with its original display size.
		ColumnInfo[] t = new ColumnInfo[columns.length];
		for(int i = 0; i < columns.length; i++) {
			ColumnInfo c = columns[i];
			if (columns[i].getType() == Types.BOOLEAN) {
				t[i] = new ColumnInfo(
					c.getOwner(),
					c.getTableName(),
					c.getTableAlias(),
					c.getName(),
					c.getLabel(),
					Types.INTEGER,
					c.getDisplaySize());
			} else {
				if (!StringUtil.toBoolean(c.getProperty("IsUnsigned"), false)) {
					t[i] = c;
				}
				else {
					t[i] = new ColumnInfo(
						c.getOwner(),
						c.getTableName(),
						c.getTableAlias(),
						c.getName(),
						c.getLabel(),
						TypeMapper.promoteUnsigned(c.getType()),
						c.getDisplaySize());
				}
			}
		}
		return t;
	}
}
