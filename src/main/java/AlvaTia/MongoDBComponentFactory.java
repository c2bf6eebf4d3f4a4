package AlvaTia;

import cdata.jdbc.mongodb.MongoDBConnection;
import cdata.jdbc.mongodb.MongoDBDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Creates the MongoDB driver's JDBC objects.
 */
public class MongoDBComponentFactory implements ComponentFactory {
    @Override
    public Connection createConnection(Connection2 connection) throws SQLException {
        return new MongoDBConnection(connection);
    }

    @Override
    public DatabaseMetaData createDatabaseMetaData(DriverSession session) throws SQLException {
        return new MongoDBDatabaseMetaData(session);
    }
}
