package AlvaTia;

/**
 * Makes the source item by which a source table answers the FROM of a statement.
 */
public final class SourceFactory {
    private SourceFactory() {
    }

    /** The source for the FROM table of the context (by its alias, else its name), answered by table. */
    public static SourceItem create(SourceContext context, BaseSourceTable table) {
        TableIdentifier from = context.getTable();
        return new SourceItem(from.getAlias() != null ? from.getAlias() : from.getName(), table);
    }
}
