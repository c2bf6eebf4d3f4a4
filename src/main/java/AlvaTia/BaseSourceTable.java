package AlvaTia;

import java.util.Hashtable;

/**
 * Base of the tables the SQL engine answers itself for the FROM of a SELECT, without the provider, such as
 * DUAL. The registry (find) gives the table of a name; execute runs a SELECT on it: the table is bound to
 * the statement's context, initialized (it registers itself as the FROM's source when it answers it), and
 * its plan gives the rows.
 */
public abstract class BaseSourceTable {
    protected Connection2 connection;
    /** The statement the table answers. */
    protected SourceContext modelContext;
    /** The columns of the table's objects, by lower-case name. */
    protected Hashtable<String, ColumnMap> schemaMap;
    private SourceContext boundContext;

    /** Checks that the table has a connection and a statement to answer. */
    public void initialize() throws Exception {
        if (this.connection == null || this.modelContext == null) {
            throw ErrorFactory.error(ErrorCategory.CORE, "The source table has no statement to answer.");
        }
    }

    /** Binds the table to the statement's context: its sources are the ones the table registers in. */
    protected void bindContext(SourceContext context) {
        this.boundContext = context;
    }

    /** The table as the statement names it in its FROM. */
    protected TableIdentifier createSettings() {
        return this.modelContext.getTable();
    }

    /** Registers a source of the bound statement's FROM. */
    protected void registerSource(SourceItem source) {
        this.boundContext.getSources().add(source);
    }

    /** The result of the SELECT prepared for the context. */
    public abstract AlterColumnRequest buildPlan() throws Exception;

    /** Whether a table name (without schema) names a source table the engine answers. */
    public static boolean isSourceTable(String name) {
        return find(name) != null;
    }

    /** A new source table of that name (in any case), or null when there is none. */
    public static BaseSourceTable find(String name) {
        return "DUAL".equalsIgnoreCase(name) ? new DualSourceTable() : null;
    }

    /** Runs a SELECT whose FROM names a source table; null when the name is not a source table's. */
    public static AlterColumnRequest execute(Connection2 connection, TableIdentifier table, ColumnDefinition select)
            throws Exception {
        BaseSourceTable source = find(table.getName());
        if (source == null) {
            return null;
        }
        source.connection = connection;
        source.modelContext = new SourceContext(table, select);
        source.initialize();
        for (SourceItem item : source.modelContext.getSources()) {
            if (item.getTable() == source) {
                return source.buildPlan();
            }
        }
        return new SuccessResult(new ColumnInfo2[0]);
    }
}
