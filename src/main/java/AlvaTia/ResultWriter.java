/*
 * Callback that receives metadata results one record at a time: tables, indexes, columns, key
 * columns, schema records, schema references, entries and blobs, plus per-table column references,
 * flags, comments, descriptions and a header. Only signatures are declared, so what the arrays and
 * flags hold and the order of calls are set by implementations and callers.
 */
package AlvaTia;

/**
 * Extending ResultCallback lets any writer be passed where a plain callback is expected.
 */
public interface ResultWriter extends ResultCallback {

	void writeTableRecord(String catalogName, String schemaName, String tableName, int tableType, int[] intArg, boolean[] flags, int[] dimensions, String[] stringArray);

	void writeIndexRecord(String catalogName, String schemaName, String tableName, String columnName, String indexName, boolean[] flags, String[] stringArray, boolean[] booleanArray, int[] intArg, String[] strings);

	void writeColumnRef(String tableName, int offset, String referenceTarget);

	void writeFlags(String tableName, int offset, boolean[] flagValues);

	void writeComment(String tableName, int offsetHandle, String comment);

	void writeDescription(String variableName, int offset, String descriptionText);

	void writeColumn(String tableName, int position, String columnName, String dataType, String defaultValue, String typeName, String comment, int precision, String scale, long typeMatchScore, String maxLength, boolean[] columnFlags);

	void writeIndex(String catalogName, int indexStatus, String tableName, String indexName, String idxSchema, String columnName, String indexType, long numColumns, byte[] metadata);

	void writeHeader(String header);

	void writeKeyColumns(String tableName, int keyIndex, String[] columnNames, String definition, String dataType, String idxSchema, String indexType);

	void writeBlob(String tableName, int position, byte[] blobObject, int size, String fileName);

	void writeSchemaRef(String catalogName, String schemaName, int schemaId);

	void writeSchemaRecord(String variableName, String schemaName, String variableDescription, String locationPath, String location, String tableName, int ordinal, String targetPath, String[] schemaObjectTypes, String repositoryId, int rowCount);

	void writeEntry(String key, int schemaId, String entryName, String entryValue);
}
