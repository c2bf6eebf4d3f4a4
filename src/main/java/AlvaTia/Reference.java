package AlvaTia;

/**
 * Links a column of a statement to the column of the table it stands for.
 */
public class Reference {
    private final ColumnInfo2 column;

    public Reference(ColumnInfo2 column) {
        this.column = column;
    }

    /** The referenced column, or null when it is unknown. */
    public ColumnInfo2 get() {
        return column;
    }
}
