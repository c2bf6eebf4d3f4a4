/*
 * Builds on the shared base metadata over a DriverSession and overrides only the driver and
 * product identification, returning fixed strings and numbers.
 */
package cdata.jdbc.mongodb;

import AlvaTia.BaseDatabaseMetaData;
import AlvaTia.DriverSession;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MongoDBDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
    public MongoDBDatabaseMetaData(DriverSession connection) {
        super(connection);
    }

    @Override
    public String getDriverName() throws SQLException {
        return "Acme JDBC Driver for MongoDB 2026";
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return "MongoDB";
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return "26.0.9770";
    }

    /**
     * Kept in step with the leading parts of getDriverVersion, so changing the version means
     * updating all of these methods together.
     */
    @Override
    public int getDriverMajorVersion() {
        return 26;
    }

    @Override
    public int getDriverMinorVersion() {
        return 0;
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return "26.0.9770.0";
    }
}
