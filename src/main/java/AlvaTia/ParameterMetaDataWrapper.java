package AlvaTia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The ParameterMetaData handed to applications: passes every call to the driver's parameter metadata.
 */
public class ParameterMetaDataWrapper implements ParameterMetaData {
    private final ParameterMetaData metaData;

    public ParameterMetaDataWrapper(ParameterMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String getParameterClassName(int parameterIndex) throws SQLException {
        return this.metaData.getParameterClassName(parameterIndex);
    }

    @Override
    public int getParameterCount() throws SQLException {
        return this.metaData.getParameterCount();
    }

    @Override
    public int getParameterMode(int parameterIndex) throws SQLException {
        return this.metaData.getParameterMode(parameterIndex);
    }

    @Override
    public String getParameterTypeName(int parameterIndex) throws SQLException {
        return this.metaData.getParameterTypeName(parameterIndex);
    }

    @Override
    public int getParameterType(int parameterIndex) throws SQLException {
        return this.metaData.getParameterType(parameterIndex);
    }

    @Override
    public int getPrecision(int parameterIndex) throws SQLException {
        return this.metaData.getPrecision(parameterIndex);
    }

    @Override
    public int getScale(int parameterIndex) throws SQLException {
        return this.metaData.getScale(parameterIndex);
    }

    @Override
    public int isNullable(int value0) throws SQLException {
        return this.metaData.isNullable(value0);
    }

    @Override
    public boolean isSigned(int value0) throws SQLException {
        return this.metaData.isSigned(value0);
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
