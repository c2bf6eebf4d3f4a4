package AlvaTia;

import java.util.ArrayList;

/**
 * An ordered list of columns that can be looked up by name, ignoring case.
 */
public class ColumnMap {
    private final ArrayList<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();

    public ColumnMap() {
    }

    public ColumnMap(ColumnInfo2[] columns) {
        if (columns != null) {
            for (ColumnInfo2 column : columns) {
                this.add(column);
            }
        }
    }

    public void add(ColumnInfo2 column) {
        this.columns.add(column);
    }

    public int size() {
        return this.columns.size();
    }

    public ColumnInfo2[] getColumns() {
        return this.columns.toArray(new ColumnInfo2[0]);
    }

    /** The position of the column with that name (of that table, unless table is null), or -1. */
    public int indexOf(String name, String table) {
        for (int i = 0; i < this.columns.size(); i++) {
            ColumnInfo2 column = this.columns.get(i);
            if (column.getName() != null && column.getName().equalsIgnoreCase(name)
                    && (table == null || table.equalsIgnoreCase(column.getTableName()))) {
                return i;
            }
        }
        return -1;
    }

    /** The column with that name, or null. */
    public ColumnInfo2 find(String name) {
        int i = this.indexOf(name, null);
        return i < 0 ? null : this.columns.get(i);
    }
}
