package AlvaTia;

/**
 * Finds the types of the columns a SELECT names, from the columns of its table (a collection,
 * view or child table of a schema).
 */
public class ColumnResolver {
    private final ConnectionSettings2 settings;
    private final String schema;
    private final String table;

    public ColumnResolver(ConnectionSettings2 settings, String schema, String table) {
        this.settings = settings;
        this.schema = schema;
        this.table = table;
    }
}
