/*
 * Result set whose behaviour comes entirely from ResultSetBase, built from a fetch request and
 * driver session; only this package can construct it.
 */
package cdata.jdbc.mongodb;

import AlvaTia.AlterColumnRequest;
import AlvaTia.DriverSession;
import AlvaTia.ResultSetBase;

import java.sql.SQLException;

public class MongoDBResultSet extends ResultSetBase implements java.sql.ResultSet {

  MongoDBResultSet(AlterColumnRequest fetchStatement, DriverSession ss) throws SQLException {
    super(fetchStatement, ss);
  }

}
