package AlvaTia;

import java.math.BigDecimal;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * java.sql.ParameterMetaData of a prepared statement: a parameter takes the type of the column
 * it stands for when that is known (replacementTokens, by parameter name), otherwise the type of
 * the value bound to it, otherwise VARCHAR.
 */
public class ParameterMetaDataBase extends WrapperBase implements ParameterMetaData {
    protected final List<NamedParam> params;
    protected final ColumnMap replacementTokens;

    public ParameterMetaDataBase(List<NamedParam> params, ColumnMap replacementTokens) throws SQLException {
        if (params == null) {
            throw ConnectionHelper.createException("The parameters must not be null.");
        }
        this.params = params;
        this.replacementTokens = replacementTokens;
    }

    private NamedParam param(int param) throws SQLException {
        if (param < 1 || param > this.params.size()) {
            throw ConnectionHelper.createException("Invalid parameter index: " + param + ". The statement has " + this.params.size() + " parameters.");
        }
        return this.params.get(param - 1);
    }

    private ColumnInfo2 column(int param) throws SQLException {
        NamedParam p = this.param(param);
        return this.replacementTokens == null ? null : this.replacementTokens.find(p.getName());
    }

    private static int typeOf(Object value) {
        if (value instanceof String) {
            return Types.VARCHAR;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof java.sql.Timestamp || value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
            return Types.TIMESTAMP;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.VARCHAR;
    }

    @Override
    public int getParameterCount() throws SQLException {
        return this.params.size();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        ColumnInfo2 column = this.column(param);
        return column == null ? ParameterMetaData.parameterNullableUnknown : column.isNullable() ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        ColumnInfo2 column = this.column(param);
        if (column != null) {
            return column.isSigned();
        }
        return this.param(param).getValue() instanceof Number;
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        ColumnInfo2 column = this.column(param);
        return column == null ? 0 : column.getPrecision();
    }

    @Override
    public int getScale(int param) throws SQLException {
        ColumnInfo2 column = this.column(param);
        return column == null ? 0 : column.getScale();
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        ColumnInfo2 column = this.column(param);
        return column != null ? column.getDataType() : typeOf(this.param(param).getValue());
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        return ColumnInfo2.typeName(this.getParameterType(param));
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        return new ColumnInfo2("", this.getParameterType(param), 0).getColumnClassName();
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        this.param(param);
        return ParameterMetaData.parameterModeIn;
    }
}
