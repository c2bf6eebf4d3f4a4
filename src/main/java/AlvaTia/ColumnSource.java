package AlvaTia;

import java.util.Map;

/**
 * A column that carries free-form properties (SystemDataType, other:bsonpath, ...).
 */
public interface ColumnSource {
    String getProperty(String name);

    Map<String, String> getProperties();
}
