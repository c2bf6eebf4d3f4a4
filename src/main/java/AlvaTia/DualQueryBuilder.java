package AlvaTia;

import java.util.List;

/**
 * Builds the rows of a pseudo table such as DUAL: its columns and its rows, each an Object[] of the
 * columns' values (a null row is a row of nulls).
 */
public class DualQueryBuilder {
    private final Connection2 connection;
    private final ReadLevel converter;
    private ColumnInfo2[] columns = new ColumnInfo2[0];
    private List rows;

    /** converter reads the values as other types; null: the connection's settings. */
    public DualQueryBuilder(Connection2 connection, ReadLevel converter) {
        this.connection = connection;
        this.converter = converter;
    }

    public DualQueryBuilder withColumns(ColumnInfo2[] columns, List rows) {
        this.columns = columns;
        this.rows = rows;
        return this;
    }

    public AlterColumnRequest build() {
        ReadLevel settings = this.converter != null ? this.converter
                : this.connection != null ? this.connection.getReadLevel() : ReadLevel.DEFAULT;
        InMemoryResultSet result = new InMemoryResultSet(this.columns, settings);
        if (this.rows != null) {
            for (Object row : this.rows) {
                result.addRow(row != null ? (Object[]) row : new Object[this.columns.length]);
            }
        }
        return result;
    }
}
