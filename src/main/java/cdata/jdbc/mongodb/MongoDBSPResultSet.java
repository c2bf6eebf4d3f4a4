/*
 * Result set built on SPResultSetBase from a fetch request and driver session; the package-private
 * constructor limits creation to this package.
 */
package cdata.jdbc.mongodb;

import AlvaTia.AlterColumnRequest;
import AlvaTia.DriverSession;
import AlvaTia.SPResultSetBase;

import java.sql.SQLException;

public class MongoDBSPResultSet extends SPResultSetBase implements java.sql.ResultSet {

  MongoDBSPResultSet(AlterColumnRequest fetchStatement, DriverSession ss) throws SQLException {
    super(fetchStatement, ss);
  }

}
