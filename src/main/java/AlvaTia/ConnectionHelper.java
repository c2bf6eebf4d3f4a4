package AlvaTia;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Shared helpers of the JDBC layer: the product's component factory, and turning errors into
 * SQLException.
 */
public class ConnectionHelper {
    private static ComponentFactory componentFactory;

    public static void setComponentFactory(ComponentFactory factory) {
        componentFactory = factory;
    }

    public static ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public static SQLException createException(String message) {
        return new SQLException(message);
    }

    /** An SQLException is returned as it is; any other error becomes one that keeps it as cause. */
    public static SQLException wrapException(Exception ex) {
        if (ex instanceof SQLException) {
            return (SQLException) ex;
        }
        SQLException error = new SQLException(ExceptionFormatter.format(ex), ex);
        error.setNextException(new DriverSQLException(ex));
        return error;
    }

    /** Like wrapException, but null stays null. */
    public static SQLException toSQLException(Exception ex) {
        return ex == null ? null : wrapException(ex);
    }

    /** The session behind a JDBC connection of this driver. */
    public static DriverSession getImpl(Connection connection) throws SQLException {
        return connection.unwrap(BaseConnection.class).getImpl();
    }
}
