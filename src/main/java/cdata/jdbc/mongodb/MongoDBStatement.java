/*
 * Statement that delegates to StatementBase, fixing its second constructor argument at 2 and
 * reporting its result set type as forward-only.
 */
package cdata.jdbc.mongodb;

import AlvaTia.DriverSession;
import AlvaTia.StatementBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MongoDBStatement extends StatementBase implements java.sql.Statement {

  public MongoDBStatement(DriverSession ss, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(ss, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public int getResultSetType() throws SQLException {
    // The resultSetType handed to the constructor is still passed on, but this getter reports
    // forward-only regardless of it.
    return ResultSet.TYPE_FORWARD_ONLY;
  }

}
