/*
 * Queries over a driver error's records by source, code or property, plus formatting, visiting and
 * unwrapping. MongoDBDriver finds these methods by name through reflection, so renaming them
 * breaks its error helpers.
 */
package cdata.jdbc.mongodb;

import AlvaTia.DriverException;

public interface IDriverSQLException {
    boolean containsErrorSource(String source);

    int getErrorCodeFromSource(String source);

    boolean containsErrorCode(int errorCode);

    String findErrorProperty(String property);

    String formatErrorRecords();

    void visit(Object visitor) throws Exception;

    DriverException unwrap();
}
