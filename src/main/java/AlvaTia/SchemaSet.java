/*
 * Holds tables, indexes and options for a schema. The constructor copies both arrays into lists,
 * and null arrays throw NullPointerException.
 */
package AlvaTia;

public final class SchemaSet {
    private ExpressionList<SelectItem> tables = new ExpressionList();
    private ExpressionList<Expression> indexes = new ExpressionList();
    private SchemaOptions options;

    public SchemaSet(Expression[] indexes, SelectItem[] tables, SchemaOptions options) {
        for (SelectItem table : tables) {
            this.tables.add(table);
        }

        for (Expression index : indexes) {
            this.indexes.add(index);
        }

        this.options = options;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object.
     */
    public ExpressionList<SelectItem> getTables() {
        return tables;
    }

    public ExpressionList<Expression> getIndexes() {
        return indexes;
    }

    public SchemaOptions getOptions() {
        return options;
    }
}
