package AlvaTia;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * What a schema file is built from: named attributes (such as "connection", the Connection2 it is
 * built for), the inputs of the call (TableName, SchemaName, ...) and the rows describing its
 * columns (name, SQL type name, size, scale, key, nullable, default, auto-increment).
 */
public class BuildContext {
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    private final Properties properties;
    private final List<String[]> columns;

    public BuildContext(Properties properties, List<String[]> columns) {
        this.properties = properties;
        this.columns = columns;
    }

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public Properties getProperties() {
        return this.properties;
    }

    public List<String[]> getColumns() {
        return this.columns;
    }
}
