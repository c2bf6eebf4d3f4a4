package AlvaTia;

/**
 * Collects the select list of a SelectStatement.
 */
public class QueryBuilder implements ClauseBuilder {
    private final ExpressionList<SelectItem> columns = new ExpressionList<SelectItem>();

    public QueryBuilder(ModelContext context) {
    }

    @Override
    public void addColumn(SelectItem item) {
        columns.add(item);
    }

    public ExpressionList<SelectItem> getColumns() {
        return columns;
    }

    /** A select list read here has no sort clause of its own. */
    public Expression getSortClause() {
        return null;
    }

    /** A select list read here has no group clause of its own. */
    public Expression getGroupClause() {
        return null;
    }
}
