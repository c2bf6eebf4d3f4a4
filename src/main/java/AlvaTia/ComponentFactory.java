package AlvaTia;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the product's JDBC objects for the shared driver code.
 */
public interface ComponentFactory {
    Connection createConnection(Connection2 connection) throws SQLException;

    /** Creates the product's statements, result sets and metadata objects. */
    ClassFactory getClassFactory();
}
