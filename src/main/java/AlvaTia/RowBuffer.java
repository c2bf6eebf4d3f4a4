package AlvaTia;

/**
 * Indexed row storage in which addRow reports a boolean result.
 */
public interface RowBuffer {
	boolean addRow(Object[] row);
	Object[] getRow(int index);
	int getRowCount();
	void clear();
}
