/*
 * Wraps a ParameterMetaData and forwards every JDBC call to it unchanged, each inside a
 * CallContext opened by try-with-resources so the context is closed even when the delegate throws.
 * getImpl and isProxyFor reach the wrapped object directly without entering a context.
 */
package AlvaTia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Proxy for all calls to the original ParameterMetaData implementation.
 */
public class ParameterMetaDataProxy implements DriverProxy, ParameterMetaData {
    /**
     * The delegate.
     */
    private final ParameterMetaData delegate;

    /**
     * Constructor.
     *
     * @param delegate The delegate
     */
    public ParameterMetaDataProxy(ParameterMetaData delegate) {
        this.delegate = delegate;
    }

    /**
     * Unchecked cast: the caller's type argument is not verified here, so a mismatched T surfaces
     * as a ClassCastException where the result is assigned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getImpl() {
        return (T) this.delegate;
    }

    /**
     * Tests only the immediate delegate's class, unlike isWrapperFor, which lets the delegate
     * answer.
     */
    @Override
    public boolean isProxyFor(Class<?> iface) {
        return iface.isInstance(this.delegate);
    }

    @Override
    public int getParameterCount() throws SQLException {
        // Results and exceptions pass through unchanged; the proxy adds only the surrounding call
        // context.
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getParameterCount();
        }
    }

    @Override
    public int isNullable(int param) throws SQLException {
        // param follows JDBC numbering, starting at 1, and is handed to the delegate as given.
        try (CallContext c = CallContext.enter()) {
            return this.delegate.isNullable(param);
        }
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.isSigned(param);
        }
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getPrecision(param);
        }
    }

    @Override
    public int getScale(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getScale(param);
        }
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getParameterType(param);
        }
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getParameterTypeName(param);
        }
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getParameterClassName(param);
        }
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.getParameterMode(param);
        }
    }

    /**
     * Unwrapping is answered by the delegate, so the result reflects the delegate's own wrapping
     * rather than this proxy.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.unwrap(iface);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try (CallContext c = CallContext.enter()) {
            return this.delegate.isWrapperFor(iface);
        }
    }
}
