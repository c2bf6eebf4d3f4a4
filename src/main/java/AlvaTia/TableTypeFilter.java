package AlvaTia;

/**
 * The names of the provider's own kinds of tables that count as TABLE and as VIEW.
 */
public class TableTypeFilter {
    private final String[] tableTypes;
    private final String[] viewTypes;

    public TableTypeFilter(String[] tableTypes, String[] viewTypes) {
        this.tableTypes = tableTypes;
        this.viewTypes = viewTypes;
    }

    public String[] getTableTypes() {
        return this.tableTypes;
    }

    public String[] getViewTypes() {
        return this.viewTypes;
    }
}
