package AlvaTia;

import java.util.Hashtable;

/**
 * A stored procedure as listed by the metadata: where it is, its name, description and type
 * (PROCEDURE or FUNCTION), and free-form properties (StoredProcedureType, ProcedureKind, ...).
 */
public class ProcedureInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String description;
    private final String type;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ProcedureInfo(String catalog, String schema, String name, String description, String type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    /** The name that tells overloads apart; null when it is the name. */
    public String getSpecificName() {
        return getProperty("SpecificName");
    }

    public String getDescription() {
        return this.description;
    }

    public String getType() {
        return this.type;
    }

    public String getProperty(String name) {
        return name == null ? null : this.properties.get(name);
    }

    public void setProperty(String name, String value) {
        if (value == null) {
            this.properties.remove(name);
        } else {
            this.properties.put(name, value);
        }
    }
}
