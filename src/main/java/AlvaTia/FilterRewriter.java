package AlvaTia;

import java.util.IdentityHashMap;

/**
 * Binds the columns of a write statement's WHERE condition to the statement's collection, so the
 * filter is written with the types of that collection's fields.
 */
final class FilterRewriter implements Visitor {
    private final IdentityHashMap<Column, Boolean> conditionColumns = new IdentityHashMap<Column, Boolean>();
    private TableIdentifier table;

    FilterRewriter(ConnectionSettings2 session, ConnectionConfig config, Hint condition) {
        collect(condition);
    }

    private void collect(Expression e) {
        if (e instanceof Column) {
            conditionColumns.put((Column) e, Boolean.TRUE);
        } else if (e instanceof ComparisonFilter) {
            collect(((ComparisonFilter) e).getLeft());
            collect(((ComparisonFilter) e).getRight());
        } else if (e instanceof OrExpression) {
            collect(((OrExpression) e).getLeft());
            collect(((OrExpression) e).getRight());
        } else if (e instanceof NorExpression) {
            collect(((NorExpression) e).getOperand());
        }
    }

    @Override
    public void visitTableReference(TableIdentifier table) {
        if (this.table == null) {
            this.table = table;
        }
    }

    @Override
    public void visitColumn(Column column) {
        if (column.table == null && this.table != null && conditionColumns.containsKey(column)) {
            column.table = this.table;
        }
    }
}
