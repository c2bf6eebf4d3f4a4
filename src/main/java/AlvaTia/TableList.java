package AlvaTia;

/**
 * A list of tables searched by name.
 */
public class TableList {
    private final TableInfo[] tables;

    public TableList(TableInfo[] tables) {
        this.tables = tables == null ? new TableInfo[0] : tables;
    }

    /**
     * Returns the table of the given name: an exact match first, else one that differs in case only.
     *
     * @throws DriverException when no table has that name
     */
    public TableInfo find(String name) throws DriverException {
        for (TableInfo t : tables) {
            if (t.getName() != null && t.getName().equals(name)) {
                return t;
            }
        }
        for (TableInfo t : tables) {
            if (t.getName() != null && t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        throw ErrorMessages.newError("The table '{0}' doesn't exist.", new Object[]{name});
    }
}
