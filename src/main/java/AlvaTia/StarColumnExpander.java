package AlvaTia;

/**
 * Replaces the * of a SELECT by the columns of its table's definition, when the table has one;
 * without a definition the * stays, and the columns are found when the query runs.
 */
public class StarColumnExpander {
    private final ColumnInfo2[] definition;

    /** The columns the table's definition gives, or null when it has none. */
    public StarColumnExpander(ColumnInfo2[] definition) {
        this.definition = definition;
    }

    public void expand(ParsedStatement query) {
        ColumnDefinition select = query.getSelect();
        if (this.definition == null || this.definition.length == 0 || select == null || !select.isWildcard()) {
            return;
        }
        ExpressionList<Column> columns = new ExpressionList<Column>();
        for (ColumnInfo2 column : this.definition) {
            columns.add(new ColumnReference(column.getName()));
        }
        select.setColumns(columns);
    }
}
