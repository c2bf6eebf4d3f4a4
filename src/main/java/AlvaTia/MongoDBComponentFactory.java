package AlvaTia;

import cdata.jdbc.mongodb.MongoDBConnection;
import cdata.jdbc.mongodb.MongoDBJDBCClassFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the MongoDB driver's JDBC objects.
 */
public class MongoDBComponentFactory implements ComponentFactory {
    private final ClassFactory classFactory = new MongoDBJDBCClassFactory();

    @Override
    public Connection createConnection(Connection2 connection) throws SQLException {
        return new MongoDBConnection(connection);
    }

    @Override
    public ClassFactory getClassFactory() {
        return this.classFactory;
    }
}
