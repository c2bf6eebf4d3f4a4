package AlvaTia;

/**
 * A column named in a statement, optionally qualified by a table.
 */
public class ColumnReference extends Column {

    public ColumnReference(String name) {
        super(name);
    }

    /**
     * A column with the value INSERT or UPDATE gives it.
     */
    public ColumnReference(String name, Expression value) {
        super(name);
        this.assignment = value;
    }

    public ColumnReference(TableIdentifier table, String name) {
        super(name);
        this.table = table;
    }

    public String getColumnName() {
        return name;
    }

    @Override
    public Object clone() {
        ColumnReference copy = new ColumnReference(name);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return (table == null ? "" : table + ".") + TableIdentifier.quote(name) + aliasText();
    }
}
