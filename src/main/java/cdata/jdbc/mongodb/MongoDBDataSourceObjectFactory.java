/*
 * Rebuilds MongoDB data source objects from naming-service References written by
 * MongoDBDataSource.getReference. The Reference must carry a non-null class entry and a non-empty
 * _url entry. The class entry must then exactly match one of the two known class names, and the
 * URL becomes the constructor argument.
 */
package cdata.jdbc.mongodb;

import AlvaTia.ConnectionHelper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class MongoDBDataSourceObjectFactory implements ObjectFactory {
    public static final String DATA_SOURCE;
    public static final String POOLED_DATA_SOURCE;

    public MongoDBDataSourceObjectFactory() {
    }

    @Override
    public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        // The cast is unchecked, so a non-Reference argument raises ClassCastException instead of
        // the driver's own exception.
        Reference ref = (Reference)refObj;
        RefAddr refAddr = ref.get("class");
        if (null != refAddr && null != refAddr.getContent()) {
            RefAddr refAddrUrl = ref.get("_url");
            // Example: a _url of length 0 fails here even when the class entry is valid, since the
            // class entry is checked first.
            if (null != refAddrUrl && null != refAddrUrl.getContent() && 0 != ((String)refAddrUrl.getContent()).length()) {
                String className = (String)refAddr.getContent();
                // The match is on exact strings, so a subclass of either data source is rejected
                // with the invalid-reference error.
                if (DATA_SOURCE.equals(className)) {
                    return new MongoDBDataSource((String)refAddrUrl.getContent());
                } else if (POOLED_DATA_SOURCE.equals(className)) {
                    return new MongoDBConnectionPoolDataSource((String)refAddrUrl.getContent());
                } else {
                    throw ConnectionHelper.createException("Invalid MongoDBDataSource Reference.");
                }
            } else {
                throw ConnectionHelper.createException("Invalid url connection string of DataSource Reference.");
            }
        } else {
            throw ConnectionHelper.createException("Invalid class name of the DataSource Reference.");
        }
    }

    static {
        // Set in the static initializer from the class objects, so the names always match the
        // classes' actual names.
        DATA_SOURCE = MongoDBDataSource.class.getName();
        POOLED_DATA_SOURCE = MongoDBConnectionPoolDataSource.class.getName();
    }
}
