package AlvaTia;

/**
 * Base of the statements that add rows: verb [INTO] table [(columns)] VALUES (values) or
 * verb [INTO] table [(columns)] SELECT ...
 */
public abstract class ModifyCommand extends PropertyNode {
    /** The statement verb, set by the subclass: INSERT, UPSERT or REPLACE. */
    protected String commandType;
    private ExpressionList<Column> columns = new ExpressionList<Column>();
    private ExpressionList<Expression> values;
    private ColumnDefinition selectClause;

    protected ModifyCommand(ModelContext context) {
        super(context);
    }

    protected ModifyCommand(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        p.getFirstRow();
        p.setPassword("INTO");
        tableReference = ObjectRegistry.parseTableName(p, context);
        tableName = tableReference.getName();
        if (p.nextRow().matches("(")) {
            p.getFirstRow();
            do {
                columns.add(new ColumnReference(ObjectRegistry.parseName(p)));
            } while (ObjectRegistry.readComma(p));
            p.setUser(")");
        }
        if (p.nextRow().matches("SELECT")) {
            selectClause = ObjectRegistry.parseSelect(p, context, this);
            return;
        }
        p.setUser("VALUES");
        p.setUser("(");
        values = new ExpressionList<Expression>();
        do {
            values.add(ObjectRegistry.parseExpression(p, this));
        } while (ObjectRegistry.readComma(p));
        p.setUser(")");
        if (values.size() != columns.size()) {
            throw p.getError(Messages.VALUE_COUNT_MISMATCH);
        }
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).assignment = values.get(i);
        }
    }

    /** The columns, each with its value from VALUES as assignment. */
    public ExpressionList<Column> getColumns() {
        return columns;
    }

    /** The VALUES list, or null when the rows come from a SELECT. */
    public ExpressionList<Expression> getValues() {
        return values;
    }

    /** The SELECT the rows come from, or null. */
    public ColumnDefinition getSelectClause() {
        return selectClause;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        super.accept(v);
        for (Column c : columns) {
            c.accept(v);
        }
        if (selectClause != null) {
            selectClause.accept(v);
        }
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        ModifyCommand m = (ModifyCommand) n;
        commandType = m.commandType;
        columns = (ExpressionList<Column>) m.columns.clone();
        values = null;
        if (m.values != null) {
            values = new ExpressionList<Expression>();
            for (Column c : columns) {
                values.add(c.getAssignment());
            }
        }
        selectClause = m.selectClause == null ? null : (ColumnDefinition) m.selectClause.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(commandType).append(" INTO ").append(tableReference);
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i == 0 ? " (" : ", ").append(columns.get(i));
        }
        sb.append(columns.isEmpty() ? "" : ")");
        if (selectClause != null) {
            return sb.append(' ').append(selectClause).toString();
        }
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? " VALUES (" : ", ").append(values.get(i));
        }
        return sb.append(')').toString();
    }
}
