package AlvaTia;

import java.sql.SQLException;
import java.sql.Wrapper;

/** java.sql.Wrapper of the driver's JDBC objects: each unwraps only to a class or interface it is itself. */
public abstract class WrapperBase implements Wrapper {
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ConnectionHelper.createException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
