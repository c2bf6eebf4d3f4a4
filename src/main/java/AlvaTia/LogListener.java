/*
 * Callbacks that report status and deliver records, rows, cells, counts, names and batch details
 * during processing.
 */
package AlvaTia;

public interface LogListener
{
	void onStatus(int code, String description);

	void onRecord(String rowType, String rowName, String rowTitle, String[] rowValue);

	void onRow(String rowType, String rowName, String userData);

	void onCell(String rowType, String cellName, String cellData);

	void onCount(String rowType, String rowName, int first);

	void onName(String rowName);

	void onBatch(long id, int count, int maxIns, boolean[] dmlSupported);
}
