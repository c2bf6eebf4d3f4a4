/*
 * Declares the callbacks through which a producer hands over results: row counts, values, keys,
 * entries, labels, records in several shapes, binary blocks, messages, and complete and flush
 * signals. Implementers receive each item as the arguments of one call.
 */
package AlvaTia;

public interface ResultSink {

    public void onRowCount(int count);
    public void onValue(int id, String value);
    public void onNamedValue(String name, int id, String value);
    public void onKey(int id, String path);
    public void onEntry(int id, String name, String value, boolean enabled);
    public void onLabel(int id, String labelName);
    public void onRecord(String attributes, String record, String dbID, String value, boolean[] flags);
    public void onFullRecord(String attributes, String dbCatalog, String dbSchema, String value, int index, String dbID, String cursor, String category, String dbTableName, String column);
    public void onSuffix(int id, String suffixValue);
    public void onTypedValue(String dbSchema, String tableName, String pipeline, int type, String value);
    public void onComplete();
    public void onBinary(byte[] data, String attributes, String record, String dbID, boolean[] flags);
    public void onMessage(String message);
    public void onDetailedRecord(int id, String attributes, String record, String dbID, String value, String[] values, String adviseText, long timeoutValue, boolean[] flags);
    public void onPair(String dbCatalog, String tableName, boolean[] flags);
    public void onFlush();
    public void onBlob(int id, String name, String cursor, long position, int length, byte[] data, boolean[] flags);
}
