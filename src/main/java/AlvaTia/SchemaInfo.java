package AlvaTia;

/**
 * A schema (a MongoDB database) as listed by the metadata.
 */
public class SchemaInfo {
    private final String catalogName;
    private final String name;
    private final String description;

    public SchemaInfo(String catalogName, String name, String description) {
        this.catalogName = catalogName;
        this.name = name;
        this.description = description;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return name;
    }

    public String getSchemaName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
