/*
 * Result-set metadata that passes the session, column descriptions and configuration node straight
 * to ResultSetMetaDataBase, adding no behaviour of its own.
 */
package cdata.jdbc.mongodb;

import AlvaTia.ColumnInfo2;
import AlvaTia.DriverSession;
import AlvaTia.PropertyNode;
import AlvaTia.ResultSetMetaDataBase;

import java.sql.SQLException;

public class MongoDBResultSetMetaData extends ResultSetMetaDataBase implements java.sql.ResultSetMetaData {

  MongoDBResultSetMetaData(DriverSession ss, ColumnInfo2[] cols, PropertyNode config) throws SQLException {
    super(ss, cols, config);
  }

}
