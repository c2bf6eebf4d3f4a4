package AlvaTia;

import java.util.ArrayList;

/**
 * The rows of one reply page, held in memory in arrival order.
 */
final class InMemoryRowBuffer implements RowBuffer {
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

    @Override
    public boolean addRow(Object[] row) {
        return this.rows.add(row);
    }

    @Override
    public Object[] getRow(int index) {
        return this.rows.get(index);
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public void clear() {
        this.rows.clear();
    }
}
