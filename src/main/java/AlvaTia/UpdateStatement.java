package AlvaTia;

/**
 * UPDATE table SET column = value, ... [WHERE condition]. Each column carries its new value as
 * assignment.
 */
public class UpdateStatement extends PropertyNode {
    private ExpressionList<Column> columns = new ExpressionList<Column>();
    private Hint where;

    public UpdateStatement(ModelContext context) {
        super(context);
    }

    public UpdateStatement(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        p.setUser("UPDATE");
        tableReference = ObjectRegistry.parseTableName(p, context);
        tableName = tableReference.getName();
        p.setUser("SET");
        do {
            String name = ObjectRegistry.parseName(p);
            p.setUser("=");
            columns.add(new ColumnReference(name, ObjectRegistry.parseExpression(p, this)));
        } while (ObjectRegistry.readComma(p));
        where = ObjectRegistry.parseWhere(p, this);
    }

    public ExpressionList<Column> getColumns() {
        return columns;
    }

    /**
     * The rows of values a bulk UPDATE takes from a temporary table, or null: the parser reads no
     * such form, so an UPDATE has none.
     */
    public ExpressionList<Expression> getValues() {
        return null;
    }

    /** The WHERE condition, or null. */
    public Hint getCriteria() {
        return where;
    }

    @Override
    public Hint getWhereClause() {
        return where;
    }

    @Override
    public void setWhere(Hint condition) {
        where = condition;
    }

    @Override
    public void andWhere(Hint condition) {
        where = where == null ? condition : new OrExpression(where, LogicalOperator.And, condition);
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
    }

    @Override
    public Object clone() {
        UpdateStatement copy = new UpdateStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        UpdateStatement u = (UpdateStatement) n;
        columns = (ExpressionList<Column>) u.columns.clone();
        where = u.where == null ? null : (Hint) u.where.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UPDATE ").append(tableReference);
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            sb.append(i == 0 ? " SET " : ", ").append(c).append(" = ").append(c.getAssignment());
        }
        return (where == null ? sb : sb.append(" WHERE ").append(where)).toString();
    }
}
