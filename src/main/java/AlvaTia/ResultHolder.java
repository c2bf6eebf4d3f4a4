package AlvaTia;

import java.util.ArrayList;

/**
 * The type Result holder.
 */
final class ResultHolder {
    /**
     * The Rows.
     */
    public ArrayList<ValueMapper> rows;
    /**
     * The Columns.
     */
    public final ColumnInfo2[] columns;

    /**
     * Instantiates a new Result holder.
     *
     * @param columns the columns
     */
    protected ResultHolder(ColumnInfo2[] columns)
    {
        rows = new ArrayList<ValueMapper>();
        this.columns = columns;
    }
}
