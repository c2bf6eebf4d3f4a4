package AlvaTia;

/**
 * A column a system table adds to its own ones: its description, and the property of each listed
 * object (table, schema, procedure) that gives its value.
 */
public class ExtraColumn {
    private final ColumnInfo2 column;
    private final String property;

    public ExtraColumn(ColumnInfo2 column, String property) {
        this.column = column;
        this.property = property;
    }

    public ColumnInfo2 getColumn() {
        return this.column;
    }

    public String getProperty() {
        return this.property;
    }
}
