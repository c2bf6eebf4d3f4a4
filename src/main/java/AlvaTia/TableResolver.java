package AlvaTia;

/**
 * Finds a table by name among the tables of a schema, ignoring case.
 */
final class TableResolver {
    private final TableInfo[] tables;

    public TableResolver(TableInfo[] tables) {
        this.tables = tables == null ? new TableInfo[0] : tables;
    }

    /** The table of that name; fails when the schema has none. */
    public TableInfo resolve(String name) throws Exception {
        for (TableInfo table : this.tables) {
            if (table.getName() != null && table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        throw ErrorMessages.newError("The table [{0}] does not exist.", name);
    }
}
