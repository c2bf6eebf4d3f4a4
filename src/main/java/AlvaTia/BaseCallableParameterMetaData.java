package AlvaTia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * java.sql.ParameterMetaData of a call, from the parameters' modes and types.
 */
public class BaseCallableParameterMetaData extends WrapperBase implements ParameterMetaData {
    protected final CallableParameterInfo meta;

    public BaseCallableParameterMetaData(CallableParameterInfo meta) throws SQLException {
        if (meta == null) {
            throw ConnectionHelper.createException("The parameters must not be null.");
        }
        this.meta = meta;
    }

    private int index(int param) throws SQLException {
        if (param < 1 || param > this.meta.size()) {
            throw ConnectionHelper.createException("Invalid parameter index: " + param + ". The call has " + this.meta.size() + " parameters.");
        }
        return param - 1;
    }

    @Override
    public int getParameterCount() throws SQLException {
        return this.meta.size();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        this.index(param);
        return ParameterMetaData.parameterNullableUnknown;
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        return new ColumnInfo2("", this.getParameterType(param), 0).isSigned();
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        this.index(param);
        return 0;
    }

    @Override
    public int getScale(int param) throws SQLException {
        this.index(param);
        return 0;
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        return this.meta.getType(this.index(param));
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
        return this.meta.getMode(this.index(param));
    }
}
