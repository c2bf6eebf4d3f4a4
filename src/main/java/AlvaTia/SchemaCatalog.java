/*
 * Holds per-provider tables of schema definitions, which are script strings keyed by upper-cased
 * file names, along with per-provider column lists. Both are built once in the static initializer.
 * Callers obtain an instance only through forProvider or getMongoDbCatalog, and then look up
 * definitions by name without regard to case. Known providers share the static tables by
 * reference. An unknown provider gets a catalog with its own empty table and empty list, so
 * lookups simply return null or nothing rather than failing.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SchemaCatalog
{
	/**
	 * Static map from upper-cased provider key to that provider's definition table. It is declared
	 * and initialized before the static block, so it already exists when that block runs.
	 */
	private static Hashtable<String, Hashtable<String, String>> schemasByProvider = new Hashtable<String, Hashtable<String, String>>();

	/**
	 * Static map from upper-cased provider key to that provider's column rows, each stored as a
	 * String array. Like the map above, it is created before the static block fills it.
	 */
	private static Hashtable<String, List<String[]>> columnsByProvider = new Hashtable<String, List<String[]>>();

	/**
	 * Definition table for this instance: upper-cased file name mapped to script text. It starts
	 * empty and is replaced by the shared provider table when forProvider finds the key.
	 */
	private Hashtable<String, String> definitions = new Hashtable<String, String>();

	/**
	 * Column rows for this instance. The list is empty unless forProvider swaps in the shared list
	 * for a known provider.
	 */
	private List<String[]> columns = new ArrayList<String[]>();

	/**
	 * Private so that instances come only from the static factory methods.
	 */
	private SchemaCatalog()
	{

	}

	/**
	 * A null or empty id returns null without a lookup. Otherwise the id is upper-cased to match
	 * the stored keys, so "sys_tables.rsd" finds the "SYS_TABLES.RSD" entry. An unknown name also
	 * returns null.
	 */
	public String getDefinition(final String id)
	{
		if ((id == null) || (id.length() <= 0))
		{
			return null;
		}
		String upperCase = id.toUpperCase();
		if (this.definitions.containsKey(upperCase) == true)
		{
			return this.definitions.get(upperCase);
		}
		return null;
	}

	/**
	 * Returns the list itself, not a copy. For a known provider this is the shared static list, so
	 * any change made through it is seen by every catalog of that provider.
	 */
	public List<String[]> getColumns() {
		return this.columns;
	}

	/**
	 * Because it delegates to getDefinition, this has the same case-insensitive matching, and a
	 * null or empty id yields false.
	 */
	public boolean hasDefinition(final String id)
	{
		return (getDefinition(id) != null);
	}

	/**
	 * Copies the keys into an array sized from the table's current size. The keys come back in
	 * their stored upper-case form, and the order is whatever the Hashtable enumeration gives, not
	 * insertion order.
	 */
	public String[] getDefinitionNames()
	{
		Enumeration<String> keys = this.definitions.keys();
		String[] names = new String[this.definitions.size()];
		int ix = 0;
		while (keys.hasMoreElements()) {
			names[(ix++)] = ((String)keys.nextElement());
		}
		return names;
	}

	/**
	 * Shortcut for forProvider with the one provider key that the static block registers.
	 */
	public static SchemaCatalog getMongoDbCatalog() throws DriverException
	{
		return forProvider("MongoDB");
	}

	/**
	 * Checks only the definition map, not the column map. The key is upper-cased, so any casing of
	 * a registered name returns true. A null provider throws from toUpperCase.
	 */
	public static boolean hasProvider(final String provider)
	{
		String upperCase = provider.toUpperCase();
		if (schemasByProvider.containsKey(upperCase) == true)
		{
			return true;
		}
		return false;
	}

	/**
	 * Always returns a new instance. If the upper-cased provider key is registered, the instance's
	 * fields are pointed at the shared table and list. Otherwise they keep their own empty
	 * collections. The result therefore never carries null collections for a known key whose lists
	 * were registered, and an unregistered name such as "Other" yields a catalog whose
	 * getDefinition always returns null.
	 */
	public static SchemaCatalog forProvider(final String provider) throws DriverException
	{
		SchemaCatalog catalog = new SchemaCatalog();
		String upperCase = provider.toUpperCase();
		if (schemasByProvider.containsKey(upperCase) == true)
		{
			// Raw casts from the static maps; the shared table is assigned directly, so edits
			// through this catalog would reach every catalog of the same provider.
			catalog.definitions = ((Hashtable)schemasByProvider.get(upperCase));
			catalog.columns = ((List)columnsByProvider.get(upperCase));
		}
		return catalog;
	}

	/**
	 * Creates the provider's column list and registers it under the upper-cased key before filling
	 * it. Because the map holds the same list object, rows added during filling are visible
	 * through the map.
	 */
	private static void initProviders()
	{
		List<String[]> mongoColumns = new ArrayList<String[]>();
		columnsByProvider.put("MongoDB".toUpperCase(), mongoColumns);
		fillColumns(mongoColumns);
	}

	private static void fillColumns(List<String[]> columns)
	{
	}

	/**
	 * Runs once when the class is initialized, after the static field initializers above, so both
	 * maps exist. The column list is registered first. The definition table is then registered
	 * under the same upper-cased key and filled with one entry per script file name.
	 */
	static
	{
		initProviders();

		// The table is put into the map before its entries are added; since the map keeps the
		// reference, the entries put afterwards are still visible through it.
		Hashtable<String, String> defs = new Hashtable();
		Hashtable<String, String> mongoDbDefs = defs;
		schemasByProvider.put("MongoDB".toUpperCase(), defs);
		Object localObject = null;

		// Keys are written in upper case because getDefinition and hasDefinition upper-case the
		// requested name before looking it up.
		mongoDbDefs.put("SYS_CALL.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_call\" description=\"This is a system table that enables you call a store procedure from the specified MongoDB. Normally you do not use this table directly.\"></rsb:info></rsb:script>");

		// Each value is a script string whose info element carries a title and description, plus
		// any input or attr elements that describe the parameters and columns of that entry.
		mongoDbDefs.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\"></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified MongoDB. Normally you do not use this table directly.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" /></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_disconnect\" description=\"This is a system table that allows you to disconnect a connection.\"></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_SCHEMAS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_schemas\" description=\"This lists the available schemas.\"></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_spparams\" description=\"This is a system table that lists the metadata of the procedure parameters.\"></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_SPS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_procedures\" description=\"This lists the available procedures.\"></rsb:info></rsb:script>");

		// This entry lists its result columns as attr elements and its filter parameters as input
		// elements, in the same script format.
		mongoDbDefs.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The table name for which to list columns.\" /><input name=\"CatalogName\" desc=\"The catalog name for which to list columns.\" /><input name=\"SchemaName\" desc=\"The schema name for which to list columns.\" /></rsb:info></rsb:script>");

		mongoDbDefs.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This lists the available tables.\"><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"TableType#\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><input name=\"CatalogName\" desc=\"The catalog name for which to list tables.\" /><input name=\"SchemaName\" desc=\"The schema name for which to list tables.\" /></rsb:info></rsb:script>");

		// Entries ending in .RSB also carry executable steps after the info element, such as
		// setting a query attribute or calling a named operation whose output is pushed.
		mongoDbDefs.put("ADDDOCUMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"AddDocument\" description=\"Inserts a JSON document into a MongoDB collection without modification, preserving its original structure.\"><input name=\"collection\" desc=\"The name of the MongoDB collection where the document will be inserted.\" required=\"true\" /><input name=\"document\" desc=\"The JSON-formatted document to be added to the specified MongoDB collection.\" required=\"true\" streaminput=\"true\" /><output name=\"success\" desc=\"Indicates whether the insertion was successful. Returns 'true' if the operation completed without errors; otherwise, an exception is returned.\" /></rsb:info><rsb:set attr=\"query\" value=\"call AddDocument (@collection, @document)\" /><rsb:call op=\"coreMyExecOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");

		mongoDbDefs.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Generates a schema file based on the structure of a specified MongoDB collection, defining fields and data types.\"><input name=\"SchemaName\" desc=\"The name of the schema to create for the MongoDB collection.\" required=\"True\" /><input name=\"TableName\" desc=\"The name of the MongoDB collection for which the schema will be generated.\" required=\"True\" /><input name=\"FileName\" desc=\"The full file path and name where the generated schema definition will be saved.\" required=\"True\" other:ispath=\"true\" /><input name=\"TableType\" desc=\"Specifies the type of schema representation to generate. Allowed values: 'Collection' (standard collection schema), 'ArrayObject' (schema for array-based structures), 'View' (schema for MongoDB views).\" required=\"True\" /><output name=\"Result\" desc=\"Indicates whether the schema generation was successful. Returns 'Success' if completed successfully, otherwise returns 'Failure'.\" /></rsb:info><rsb:set attr=\"query\" value=\"call CreateSchema (@SchemaName, @TableName, @FileName, @TableType)\" /><rsb:call op=\"coreMyExecOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");

		// Unlike the other procedure entries, this one sets no query attribute and calls its
		// operation directly.
		mongoDbDefs.put("CREATEUSERTABLE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateUserTable\" desc=\"Creates a schema definition for a MongoDB collection, mapping document structure to a tabular format.\"><input name=\"CatalogName\" desc=\"The catalog that contains the MongoDB collection.\" /><input name=\"SchemaName\" desc=\"The schema associated with the MongoDB collection.\" /><input name=\"TableName\" desc=\"The name of the MongoDB collection for which a schema definition is being created.\" required=\"True\" /><input name=\"location\" desc=\"The file path where the generated schema definition will be saved.\" other:ispath=\"true\" /><input name=\"UserTableTempTable\" desc=\"The temporary table that contains all column metadata rows used to generate the schema definition.\" required=\"True\" /><input name=\"ColumnName\" desc=\"The column name field expected in each metadata row of UserTableTempTable.\" /><input name=\"ColumnDataType\" desc=\"The SQL data type field expected in each metadata row of UserTableTempTable.\" /><input name=\"ColumnSize\" desc=\"The column size field expected in each metadata row of UserTableTempTable.\" /><input name=\"ColumnScale\" desc=\"The numeric scale field expected in each metadata row of UserTableTempTable.\" /><input name=\"ColumnIsKey\" desc=\"The primary key indicator field expected in each metadata row of UserTableTempTable ('true' for key columns, 'false' otherwise).\" /><input name=\"ColumnIsNull\" desc=\"The nullable indicator field expected in each metadata row of UserTableTempTable ('true' for nullable columns, 'false' otherwise).\" /><input name=\"ColumnDefault\" desc=\"The default value field expected in each metadata row of UserTableTempTable.\" /><input name=\"ColumnAutoIncrement\" desc=\"The auto-increment indicator field expected in each metadata row of UserTableTempTable ('true' for auto-increment columns, 'false' otherwise).\" /><output name=\"AffectedTables\" desc=\"Indicates the number of tables created. Returns '1' if the schema was successfully created, otherwise '0'.\" /></rsb:info><rsb:call op=\"coreCreateUserTableImpl\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");

		mongoDbDefs.put("GETDOCUMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetDocument\" description=\"Executes a pass-through query to retrieve specific documents from a MongoDB collection, allowing for advanced filtering and projection.\"><input name=\"collection\" desc=\"The name of the MongoDB collection from which to retrieve documents.\" required=\"true\" /><input name=\"query\" desc=\"A JSON-formatted query used to filter documents in the specified collection. Supports MongoDB query syntax.\" required=\"true\" /><input name=\"projection\" desc=\"A JSON-formatted projection specifying which fields to include or exclude in the query results.\" required=\"true\" /><output name=\"*\" desc=\"Returns documents that match the query criteria. The structure of the output varies depending on the collection's schema and the fields included in the projection.\" /></rsb:info><rsb:set attr=\"query\" value=\"call GetDocument (@collection, @query, @projection)\" /><rsb:call op=\"coreMyExecOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");

		mongoDbDefs.put("SEARCHDOCUMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SearchDocument\" description=\"Retrieves an entire MongoDB document as a JSON-formatted string, maintaining its native structure.\"><input name=\"collection\" desc=\"The name of the MongoDB collection to search within.\" required=\"true\" /><input name=\"_id\" desc=\"The unique identifier (_id) of the document to retrieve from the collection.\" required=\"true\" /><output name=\"Document\" desc=\"Returns the full JSON document as a string, preserving its original structure.\" /></rsb:info><rsb:set attr=\"query\" value=\"call SearchDocument (@collection, @_id)\" /><rsb:call op=\"coreMyExecOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");

		// Entries marked with the ishidden attribute are stored just like the others; this class
		// does not filter them out of lookups or of getDefinitionNames.
		mongoDbDefs.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");

		mongoDbDefs.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");

		mongoDbDefs.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");

		// The last entry marks itself as internal and declares a typed column with a size; it is
		// stored and looked up like every other entry.
		mongoDbDefs.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
	}
}
