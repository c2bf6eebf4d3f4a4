package AlvaTia;

import java.io.File;

/**
 * Finds schema definitions (.rsd) by name: a file in the schema location (the Location
 * connection property when none is given), else a definition built into the driver.
 */
public class SchemaCache {
    private final Connection2 connection;
    private final String location;

    public SchemaCache(Connection2 connection, String location) {
        this.connection = connection;
        this.location = location;
    }

    /**
     * Returns the definition's text for a built-in definition, the file's path for one in the
     * schema location, or null when there is none.
     */
    public String find(String name) throws Exception {
        if (StringUtils.isNullOrEmpty(name)) {
            return null;
        }
        String dir = location;
        if (StringUtils.isNullOrEmpty(dir) && connection != null) {
            dir = connection.getProperty("Location");
        }
        if (!StringUtils.isNullOrEmpty(dir)) {
            File f = new File(dir, name);
            if (f.isFile()) {
                return f.getPath();
            }
        }
        return SchemaCatalog.getMongoDbCatalog().getDefinition(name);
    }
}
