package AlvaTia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The ResultSetMetaData handed to applications: passes every call to the driver's result set metadata.
 */
public class ResultSetMetaDataWrapper implements ResultSetMetaData {
    private final ResultSetMetaData metaData;

    public ResultSetMetaDataWrapper(ResultSetMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String getCatalogName(int columnIndex) throws SQLException {
        return this.metaData.getCatalogName(columnIndex);
    }

    @Override
    public String getColumnClassName(int columnIndex) throws SQLException {
        return this.metaData.getColumnClassName(columnIndex);
    }

    @Override
    public int getColumnCount() throws SQLException {
        return this.metaData.getColumnCount();
    }

    @Override
    public int getColumnDisplaySize(int columnIndex) throws SQLException {
        return this.metaData.getColumnDisplaySize(columnIndex);
    }

    @Override
    public String getColumnLabel(int columnIndex) throws SQLException {
        return this.metaData.getColumnLabel(columnIndex);
    }

    @Override
    public String getColumnName(int columnIndex) throws SQLException {
        return this.metaData.getColumnName(columnIndex);
    }

    @Override
    public String getColumnTypeName(int columnIndex) throws SQLException {
        return this.metaData.getColumnTypeName(columnIndex);
    }

    @Override
    public int getColumnType(int columnIndex) throws SQLException {
        return this.metaData.getColumnType(columnIndex);
    }

    @Override
    public int getPrecision(int columnIndex) throws SQLException {
        return this.metaData.getPrecision(columnIndex);
    }

    @Override
    public int getScale(int columnIndex) throws SQLException {
        return this.metaData.getScale(columnIndex);
    }

    @Override
    public String getSchemaName(int columnIndex) throws SQLException {
        return this.metaData.getSchemaName(columnIndex);
    }

    @Override
    public String getTableName(int columnIndex) throws SQLException {
        return this.metaData.getTableName(columnIndex);
    }

    @Override
    public boolean isAutoIncrement(int value0) throws SQLException {
        return this.metaData.isAutoIncrement(value0);
    }

    @Override
    public boolean isCaseSensitive(int value0) throws SQLException {
        return this.metaData.isCaseSensitive(value0);
    }

    @Override
    public boolean isCurrency(int value0) throws SQLException {
        return this.metaData.isCurrency(value0);
    }

    @Override
    public boolean isDefinitelyWritable(int value0) throws SQLException {
        return this.metaData.isDefinitelyWritable(value0);
    }

    @Override
    public int isNullable(int value0) throws SQLException {
        return this.metaData.isNullable(value0);
    }

    @Override
    public boolean isReadOnly(int value0) throws SQLException {
        return this.metaData.isReadOnly(value0);
    }

    @Override
    public boolean isSearchable(int value0) throws SQLException {
        return this.metaData.isSearchable(value0);
    }

    @Override
    public boolean isSigned(int value0) throws SQLException {
        return this.metaData.isSigned(value0);
    }

    @Override
    public boolean isWritable(int value0) throws SQLException {
        return this.metaData.isWritable(value0);
    }
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.metaData.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || this.metaData.isWrapperFor(iface);
    }
}
