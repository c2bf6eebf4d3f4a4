package AlvaTia;

/**
 * The SELECT statement: SELECT [DISTINCT] columns FROM table [WHERE condition]
 * [GROUP BY expressions] [HAVING condition] [ORDER BY items] [LIMIT n [OFFSET m]].
 */
public class ColumnDefinition extends PropertyNode {
    private boolean distinct;
    private ExpressionList<Column> columns = new ExpressionList<Column>();
    private Hint where;
    private ExpressionList<Expression> groupBy = new ExpressionList<Expression>();
    private Hint having;
    private ExpressionList<SelectItem> orderBy = new ExpressionList<SelectItem>();
    private Expression limit;
    private Expression offset;
    private ColumnResolver columnResolver;

    public ColumnDefinition(ModelContext context) {
        super(context);
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public ExpressionList<Column> getColumns() {
        return columns;
    }

    public void setColumns(ExpressionList<Column> columns) {
        this.columns = columns;
    }

    public void setTable(TableIdentifier table) {
        this.tableReference = table;
        this.tableName = table == null ? null : table.getName();
    }

    /** The FROM table (or table-valued function call) as the statement names it. */
    public TableIdentifier getTableSource() {
        return tableReference;
    }

    /** The FROM table when name is its alias or (without an alias) its name, else null. */
    public TableIdentifier findTable(String name) {
        return tableReference != null && tableReference.matches(name) ? tableReference : null;
    }

    @Override
    public Hint getWhereClause() {
        return where;
    }

    @Override
    public void setWhere(Hint condition) {
        this.where = condition;
    }

    @Override
    public void andWhere(Hint condition) {
        where = where == null ? condition : new OrExpression(where, LogicalOperator.And, condition);
    }

    public ExpressionList<Expression> getGroupBy() {
        return groupBy;
    }

    /** The HAVING condition, or null. */
    public Hint getHaving() {
        return having;
    }

    public void setHaving(Hint having) {
        this.having = having;
    }

    public ExpressionList<SelectItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(ExpressionList<SelectItem> orderBy) {
        this.orderBy = orderBy;
    }

    /** The LIMIT expression, or null. */
    public Expression getLimit() {
        return limit;
    }

    /** The OFFSET expression, or null. */
    public Expression getOffset() {
        return offset;
    }

    public void setLimit(Expression limit) {
        this.limit = limit;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    /** The LIMIT as a number, or -1 when there is none or it is not yet bound. */
    public int getLimitValue() {
        return intValue(limit);
    }

    /** The OFFSET as a number, or -1 when there is none or it is not yet bound. */
    public int getOffsetValue() {
        return intValue(offset);
    }

    private static int intValue(Expression e) {
        if (e == null || !e.hasValue() || e.getValue().isNull()) {
            return -1;
        }
        return (int) Double.parseDouble(e.getValue().asString("-1"));
    }

    @Override
    public void accept(Visitor v) throws Exception {
        super.accept(v);
        for (Column c : columns) {
            c.accept(v);
        }
        if (where != null) {
            where.accept(v);
        }
        for (Expression e : groupBy) {
            e.accept(v);
        }
        if (having != null) {
            having.accept(v);
        }
        for (SelectItem s : orderBy) {
            s.getExpression().accept(v);
        }
    }

    @Override
    public Object clone() {
        ColumnDefinition copy = new ColumnDefinition(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        ColumnDefinition d = (ColumnDefinition) n;
        distinct = d.distinct;
        columns = d.columns == null ? null : (ExpressionList<Column>) d.columns.clone();
        where = d.where == null ? null : (Hint) d.where.clone();
        groupBy = d.groupBy == null ? null : (ExpressionList<Expression>) d.groupBy.clone();
        having = d.having == null ? null : (Hint) d.having.clone();
        orderBy = d.orderBy == null ? null : (ExpressionList<SelectItem>) d.orderBy.clone();
        limit = d.limit == null ? null : (Expression) d.limit.clone();
        offset = d.offset == null ? null : (Expression) d.offset.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(columns.get(i));
        }
        if (tableReference != null) {
            sb.append(" FROM ").append(tableReference);
        }
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        for (int i = 0; i < groupBy.size(); i++) {
            sb.append(i == 0 ? " GROUP BY " : ", ").append(groupBy.get(i));
        }
        if (having != null) {
            sb.append(" HAVING ").append(having);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            SelectItem s = orderBy.get(i);
            sb.append(i == 0 ? " ORDER BY " : ", ").append(s.getExpression()).append(s.isAscending() ? " ASC" : " DESC");
        }
        if (limit != null) {
            sb.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sb.append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }

    /** True when the select list is the wildcard alone (* or t.*). */
    public boolean isWildcard() {
        return columns != null && columns.size() == 1 && columns.get(0) instanceof ExpressionColumn;
    }

    /** True while the select list names columns and no resolver of their types was set. */
    public boolean hasUnresolvedColumns() {
        if (columnResolver != null || columns == null) {
            return false;
        }
        for (Column c : columns) {
            if (!(c instanceof ExpressionColumn)) {
                return true;
            }
        }
        return false;
    }

    /** Sets what finds the types of the columns the select list names. */
    public void setColumnResolver(ColumnResolver resolver) {
        this.columnResolver = resolver;
    }
}
