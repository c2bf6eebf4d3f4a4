package AlvaTia;

/**
 * How Connection2.findTables searches: which parts of the name are LIKE patterns, whether a schema
 * pattern is expanded to the provider's schemas, and whether system tables are kept and the result sorted.
 */
public class TableSearchOptions {
    public boolean expandCatalogSchemas = true;
    public boolean includeSystemTables;
    public boolean matchTable = true;
    public boolean matchCatalog = true;
    public boolean matchSchema = true;
    public boolean sortTables = true;
    public boolean includeDescription = true;
}
