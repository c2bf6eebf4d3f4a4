/*
 * Exposes callable-statement parameter metadata as java.sql.ParameterMetaData; all behaviour is
 * inherited from BaseCallableParameterMetaData over the given CallableParameterInfo.
 */
package cdata.jdbc.mongodb;

import AlvaTia.BaseCallableParameterMetaData;
import AlvaTia.CallableParameterInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class MongoDBCallableParameterMetaData extends BaseCallableParameterMetaData implements ParameterMetaData {
    public MongoDBCallableParameterMetaData(CallableParameterInfo meta) throws SQLException {
        super(meta);
    }
}
