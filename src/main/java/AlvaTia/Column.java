package AlvaTia;

/**
 * Base of the items of a select list and of the column operands: a name, an alias, the table
 * qualifier it was written with, and the value assigned to it in INSERT and UPDATE.
 */
public abstract class Column extends Expression {
    protected String name;
    protected String alias;
    protected TableIdentifier table;
    protected Expression assignment;
    protected ColumnInfo2 dataType;

    protected Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** The heading of the result column: the alias, else the name. */
    public String getLabel() {
        return alias != null ? alias : name;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The table qualifier as written (t in t.name), or null. */
    public TableIdentifier getTable() {
        return table;
    }

    /** The value given to this column by INSERT or UPDATE, or null. */
    public Expression getAssignment() {
        return assignment;
    }

    /** The type the column was declared or resolved with, or null while it is not known. */
    public ColumnInfo2 getDataType() {
        return dataType;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        v.visitColumn(this);
        if (assignment != null) {
            assignment.accept(v);
        }
    }

    protected void copyFrom(Column c) {
        name = c.name;
        alias = c.alias;
        table = c.table == null ? null : (TableIdentifier) c.table.clone();
        assignment = c.assignment == null ? null : (Expression) c.assignment.clone();
        dataType = c.dataType;
        reference = c.reference;
    }

    protected String aliasText() {
        return alias == null ? "" : " AS " + TableIdentifier.quote(alias);
    }

    protected Reference reference;

    /** The table column this column stands for, once resolved, or null. */
    public Reference getReference() {
        return reference;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }
}
