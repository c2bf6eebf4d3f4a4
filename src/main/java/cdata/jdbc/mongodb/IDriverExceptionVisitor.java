/*
 * Callback that receives an exception message and then each error record's source, code, message,
 * description and properties.
 */
package cdata.jdbc.mongodb;

import java.util.Map;

public interface IDriverExceptionVisitor {
    void exceptionInfo(String message) throws Exception;

    void nextRecordFromTop(String source, int code, String message, String description, Map<String, String> properties) throws Exception;
}
