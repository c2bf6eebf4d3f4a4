package AlvaTia;

/**
 * EXPLAIN SELECT ...: the SELECT whose plan the server explains. Its table is the SELECT's table, and the
 * parameters of the SELECT are its own.
 */
public class ExplainStatement extends PropertyNode {
    private ColumnDefinition explained;

    public ExplainStatement(ModelContext context) {
        super(context);
    }

    public ExplainStatement(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        p.setUser("EXPLAIN");
        explained = ObjectRegistry.parseSelect(p, context, this);
        tableReference = explained.getTable();
        tableName = tableReference.getName();
    }

    /** The SELECT that is explained. */
    public ColumnDefinition getExplained() {
        return explained;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        explained.accept(v);
    }

    @Override
    public Object clone() {
        ExplainStatement cloned = new ExplainStatement(null);
        cloned.copyFrom(this);
        return cloned;
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        explained = (ColumnDefinition) ((ExplainStatement) n).explained.clone();
        tableReference = explained.getTable();
    }

    @Override
    public String toString() {
        return "EXPLAIN " + explained;
    }
}
