package AlvaTia;

import java.util.Hashtable;
import java.util.List;

/**
 * A table or view as listed by the metadata: catalog, schema, name, type (TABLE/VIEW),
 * description and properties such as NativeTableType or ____$JSONSCHEMA.
 */
public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;
    private final String sourceSchema;
    private final boolean system;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    /**
     * @param sourceSchema the schema the table's definition comes from (e.g. its JSON schema's alias), or null
     * @param properties   alternating property names and values
     */
    public TableInfo(String catalog, String schema, String name, String type, String description,
                     String sourceSchema, boolean system, List properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        this.sourceSchema = sourceSchema;
        this.system = system;
        if (properties != null) {
            for (int i = 0; i + 1 < properties.size(); i += 2) {
                Object k = properties.get(i);
                Object v = properties.get(i + 1);
                if (k != null && v != null) {
                    this.properties.put(k.toString(), v.toString());
                }
            }
        }
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public boolean isSystem() {
        return system;
    }

    public String getProperty(String key) {
        return key == null ? null : properties.get(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
