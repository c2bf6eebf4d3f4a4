package AlvaTia;

/**
 * DELETE [FROM] table [WHERE condition].
 */
public class DeleteCommand extends PropertyNode {
    private Hint where;

    public DeleteCommand(ModelContext context) {
        super(context);
    }

    public DeleteCommand(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        p.setUser("DELETE");
        p.setPassword("FROM");
        tableReference = ObjectRegistry.parseTableName(p, context);
        tableName = tableReference.getName();
        where = ObjectRegistry.parseWhere(p, this);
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
        if (where != null) {
            where.accept(v);
        }
    }

    @Override
    public Object clone() {
        DeleteCommand copy = new DeleteCommand(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        DeleteCommand d = (DeleteCommand) n;
        where = d.where == null ? null : (Hint) d.where.clone();
    }

    @Override
    public String toString() {
        return "DELETE FROM " + tableReference + (where == null ? "" : " WHERE " + where);
    }
}
