/*
 * An immutable select-list entry that pairs an expression with its sort order, direction and null
 * placement; clone builds a new entry holding the same references.
 */
package AlvaTia;

/**
 * The select item in select list.
 */
public class SelectItem implements Copyable {

    /**
     * The value expression.
     */
    private final Expression expression;

    /**
     * The ordering.
     */
    private final SortOrder order;

    /**
     * Whether the order is ascending.
     */
    private final boolean ascending;

    /**
     * Whether nulls come last.
     */
    private final boolean nullsLast;

    /**
     * Constructor.
     */
    public SelectItem(Expression expression, SortOrder order, boolean isAsc, boolean nullsFirst) {
        this.expression = expression;
        this.order = order;
        this.ascending = isAsc;
        this.nullsLast = nullsFirst;
    }

    /**
     * Only a Column or an ArgumentValue expression yields a name; any other expression returns
     * null.
     */
    public String getName() {
        String name = null;
        if (expression instanceof Column) {
            Column v = (Column) expression;
            name = v.getName();
        } else if (expression instanceof ArgumentValue) {
            ArgumentValue f = (ArgumentValue) expression;
            name = f.getName();
        }
        return name;
    }

    public SortOrder getOrder() {
        return order;
    }

    public Expression getExpression() {
        return expression;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean isNullsLast() {
        return nullsLast;
    }

    @Override
    public Object clone() {
        // A shallow copy: the expression and order objects are shared with the original, not
        // cloned.
        return new SelectItem(this.expression, this.order, this.ascending, this.nullsLast);
    }
}
