/*
 * Declares the operations a database connection offers to the rest of the driver: running
 * statements, reading catalog metadata such as schemas, tables, columns, keys, indexes and
 * procedures, and controlling transactions and session settings. Every method declares a checked
 * Exception, so callers must handle a failure from any of them. prepare returns a QueryStatement,
 * the same type that execute, executeWithOptions and release accept.
 */
package IxneVex;

public interface DbConnection
{
	QueryResult execute(QueryStatement po) throws Exception;
	/**
	 * reconnect hands back a DbConnection, which may be a different object from this one, so
	 * callers should keep the returned reference.
	 */
	DbConnection reconnect() throws Exception;
	boolean isConnected() throws Exception;

	SchemaInfo[] getSchemas() throws Exception;
	CatalogTableInfo[] getCatalogTables(String schema) throws Exception;
	TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception;
	ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception;
	PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;
	IndexInfo[] getIndexInfo(String catalog, String schema, String table, int opts) throws Exception;
	ProcedureInfo[] getProcedures(String catalog, String procedurePattern, String namePattern) throws Exception;
	ColumnMetadata[] getProcedureColumns(String catalog, String procedurePattern, String namePattern) throws Exception;
	KeyMetadata[] getExportedKeys(String catalog, String schema, String table) throws Exception;
	ColumnMetadata[] getImportedKeys(String catalog, String schema, String table) throws Exception;
	/**
	 * Unlike getImportedKeys, which yields ColumnMetadata, the exported-key and cross-reference
	 * lookups yield KeyMetadata.
	 */
	KeyMetadata[] getCrossReference(String catalog, String schema, String table) throws Exception;
	QueryStatement prepare(QuerySpec qb) throws Exception;
	QueryCursor executeWithOptions(QueryStatement po, QueryOptions qb, int qt) throws Exception;
	
	void begin() throws Exception;
	void commit() throws Exception;
	void rollback() throws Exception;
	void close() throws Exception;
	void setAutoCommit(boolean auto) throws Exception;
	void clearWarnings() throws Exception;
	void clearBatch() throws Exception;
	void flush() throws Exception;
	void setFetchSize(int size) throws Exception;
	void release(QueryStatement eso) throws Exception;
}
