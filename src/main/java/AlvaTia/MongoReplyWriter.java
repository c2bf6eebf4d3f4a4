/*
 * Output contract for reply content. It covers binary payloads tagged with type, database,
 * collection and id; byte slices with a trace id; and collection, field-name, index-info and
 * index-spec records. It also covers error messages with a code, and named int32 and string
 * values. Most parameters carry generic names, so only implementations give them their roles.
 */
package AlvaTia;

public interface MongoReplyWriter extends BaseWriter
{
	public void writeBinary(int type, String database, String collection, String id, String k, String v, long length, byte[] data);
	public void writeBytesSlice(int size, byte[] bytes, int begin, String appTraceId);
	public void writeCollectionInfo(String string, String string2, String string3, String string4, String string5, int count, String string6, String[] strings, String string7, int firstBatch);
	public void writeErrorMessage(int code, String description);
	public void writeFieldNames(int documentCount, String[] fieldNames, String string, String string2, String string3, String string4);
	public void writeIndexInfo(int indexCount, String indexName, String string, String string2, String string3, String keyField, int sortOrder, String string4, long currentTime, String comment, boolean[] booleans);
	public void writeIndexSpec(String indexName, String string, String string2, String string3, boolean[] isSingleField, String[] strings, boolean[] sortOrders, int[] strings2, String[] comment);
	public void writeInt32(String key, int value);
	public void writeNamedString(int value, String key, String string);
	
}
