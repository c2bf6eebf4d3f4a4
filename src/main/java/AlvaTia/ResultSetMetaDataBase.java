package AlvaTia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * java.sql.ResultSetMetaData over the column descriptors of a result.
 */
public class ResultSetMetaDataBase extends WrapperBase implements ResultSetMetaData {
    protected final DriverSession session;
    protected final ColumnInfo2[] columns;
    /** The statement the result answers, when known. */
    protected final PropertyNode statement;

    public ResultSetMetaDataBase(DriverSession session, ColumnInfo2[] columns, PropertyNode statement) throws SQLException {
        if (columns == null) {
            throw ConnectionHelper.createException("The columns must not be null.");
        }
        this.session = session;
        this.columns = columns;
        this.statement = statement;
    }

    private ColumnInfo2 column(int column) throws SQLException {
        if (column < 1 || column > this.columns.length) {
            throw ConnectionHelper.createException("Invalid column index: " + column + ". The result set has " + this.columns.length + " columns.");
        }
        return this.columns[column - 1];
    }

    @Override
    public int getColumnCount() throws SQLException {
        return this.columns.length;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return this.column(column).isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return this.column(column).isCaseSensitive();
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return this.column(column).isSearchable();
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return this.column(column).isCurrency();
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return this.column(column).isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return this.column(column).isSigned();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return this.column(column).getDisplaySize();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return this.column(column).getLabel();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return this.column(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        String schema = this.column(column).getSchemaName();
        return schema == null ? "" : schema;
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        ColumnInfo2 info = this.column(column);
        return info.getPrecision() > 0 ? info.getPrecision() : info.getColumnSize();
    }

    @Override
    public int getScale(int column) throws SQLException {
        return this.column(column).getScale();
    }

    @Override
    public String getTableName(int column) throws SQLException {
        String table = this.column(column).getTableName();
        return table == null ? "" : table;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        String catalog = this.column(column).getCatalogName();
        return catalog == null ? "" : catalog;
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return this.column(column).getDataType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return this.column(column).getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return this.column(column).isReadOnly();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return this.column(column).isWritable();
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return this.column(column).isDefinitelyWritable();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return this.column(column).getColumnClassName();
    }
}
