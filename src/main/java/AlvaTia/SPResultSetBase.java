package AlvaTia;

import java.sql.SQLException;

/**
 * The result set of a stored procedure call: read as any result set of the driver.
 */
public class SPResultSetBase extends ResultSetBase {
    public SPResultSetBase(AlterColumnRequest cursor, DriverSession session) throws SQLException {
        super(cursor, session);
    }
}
