package AlvaTia;

/**
 * Base of the parsed statements: the parse context, the target table and the parameters
 * (?, @name) in the order the text holds them.
 */
public abstract class PropertyNode implements Copyable {
    private ModelContext context;
    protected TableIdentifier tableReference;
    protected String tableName;
    protected String rawName;
    protected String simpleName;
    protected ExpressionList<ArgumentValue> arguments = new ExpressionList<ArgumentValue>();

    protected PropertyNode(ModelContext context) {
        this.context = context;
    }

    public ModelContext getContext() {
        return context;
    }

    public TableIdentifier getTable() {
        return tableReference;
    }

    public String getTableName() {
        return tableName;
    }

    public ExpressionList<ArgumentValue> getArguments() {
        return arguments;
    }

    public Hint getWhereClause() {
        return null;
    }

    public void setWhere(Hint condition) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no WHERE clause.");
    }

    public void andWhere(Hint condition) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no WHERE clause.");
    }

    public void accept(Visitor v) throws Exception {
        if (tableReference != null) {
            tableReference.accept(v);
        }
    }

    @Override
    public abstract Object clone();

    /**
     * Copies the base state. Parameters are shared with the original (see ArgumentValue.clone), so
     * a value bound to one reaches every copy of the tree.
     */
    protected void copyFrom(PropertyNode n) {
        context = n.context;
        tableReference = n.tableReference == null ? null : (TableIdentifier) n.tableReference.clone();
        tableName = n.tableName;
        rawName = n.rawName;
        simpleName = n.simpleName;
        arguments = new ExpressionList<ArgumentValue>();
        arguments.addAll(n.arguments);
    }
}
