/*
 * Parameter metadata for prepared statements, built wholly by ParameterMetaDataBase from the named
 * parameters and the replacement-token column map passed in.
 */
package cdata.jdbc.mongodb;

import AlvaTia.ColumnMap;
import AlvaTia.NamedParam;
import AlvaTia.ParameterMetaDataBase;

import java.sql.SQLException;
import java.util.List;

public class MongoDBPreparedParameterMetaData extends ParameterMetaDataBase implements java.sql.ParameterMetaData {

  public MongoDBPreparedParameterMetaData(List<NamedParam> params, ColumnMap replacementTokens) throws SQLException {
    super(params, replacementTokens);
  }
}
