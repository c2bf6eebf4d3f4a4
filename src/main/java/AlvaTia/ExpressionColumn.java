package AlvaTia;

/**
 * The wildcard of a select list: * or t.*.
 */
public class ExpressionColumn extends Column {

    public ExpressionColumn() {
        super("*");
    }

    public ExpressionColumn(TableIdentifier table) {
        super("*");
        this.table = table;
    }

    @Override
    public Object clone() {
        ExpressionColumn copy = new ExpressionColumn();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return (table == null ? "" : table + ".") + "*";
    }
}
