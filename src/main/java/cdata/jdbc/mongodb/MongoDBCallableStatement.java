/*
 * Exposes the shared callable statement implementation as a java.sql.CallableStatement, adding no
 * behaviour of its own.
 */
package cdata.jdbc.mongodb;

import AlvaTia.BaseCallableStatement;
import AlvaTia.DriverSession;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class MongoDBCallableStatement extends BaseCallableStatement implements CallableStatement {
    /**
     * The SQL text, session, result set type, concurrency and holdability all pass unchanged to
     * the base class.
     */
    public MongoDBCallableStatement(String sql, DriverSession dataSourceImpl, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(sql, dataSourceImpl, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
