/*
 * Adapts the generic dialect layer to embedded Derby. It builds and parses jdbc:derby: URLs,
 * upper-cases identifiers before metadata lookups when the configuration asks for it, and maps
 * JDBC type codes and values to the forms this dialect writes. Metadata calls go through
 * ensureConnected and the base reader helpers. DDL and merge operations render SQL text, wrap it
 * in a ParsedStatement and run it through execute. Two inner helpers plug into the base class
 * through factory methods: createTypeConverter supplies ColumnSizeChecker, and createRewriter
 * supplies SqlDialectRewriter, which turns INDEXOF into LOCATE and folds generated expressions
 * into column defaults.
 */
package AlvaTia;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DerbyDialect extends BaseDialect {
	/**
	 * Prefixes that parseUrl strips before splitting the remainder on the first semicolon.
	 */
	private static final String[] URL_PREFIXES = { "jdbc:derby:" };

	public DerbyDialect(ConnectionSettings2 config) {
		super(config);
	}

	@Override
	public SessionSettings createSessionSettings() {
		// Starts from the base settings and narrows them: file is the only URL key offered and a
		// file is required, matching parseUrl, which stores the database path under file; schemas
		// are exposed and catalogs are not.
		sessionSettings = super.createSessionSettings();
		sessionSettings.allowedUrlKeys = new String[] { "file" };
		sessionSettings.requiresFile = true;
		sessionSettings.supportsSchemas = true;
		sessionSettings.supportsCatalogs = false;
		return sessionSettings;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// One fixed catalog is reported, taken from a literal rather than from the connection;
		// readCatalog returns the same literal, so both paths agree.
		ensureConnected();
		log("Invoking getCatalogs()", 5);
		log("Single Catalog:" + "Acme", 5);
		return (new CatalogInfo[] { new CatalogInfo("Acme",null) });
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		ensureConnected();
		log(StringUtils.format("Invoking getSchemas({0})", new String[] { catalog }), 5);
		// Only the catalog filter is passed and the schema pattern is null, so every schema the
		// driver reports is read.
		return (readSchemas(new ResultSetReader(connection.getMetaData().getSchemas(catalog, null)), catalog));
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		// When isUpperCaseNames is set, the table, schema and column filters are upper-cased
		// before the base lookup, since Derby stores unquoted identifiers in upper case; the
		// catalog is passed unchanged. Example: schema app and table orders are looked up as APP
		// and ORDERS.
		String derbyTable = (config.isUpperCaseNames() ? StringUtils.toUpperCase(table) : table);
		return super.getColumns(catalog, config.isUpperCaseNames() ? StringUtils.toUpperCase(schema) : schema, derbyTable,
				config.isUpperCaseNames() ? StringUtils.toUpperCase(column) : column);
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
		// Same upper-casing rule as getColumns, applied to schema and table only.
		String derbyTable = (config.isUpperCaseNames() ? StringUtils.toUpperCase(table) : table);
		return super.getForeignKeys(catalog, config.isUpperCaseNames() ? StringUtils.toUpperCase(schema) : schema, derbyTable);
	}

	@Override
	public KeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return super.getPrimaryKeys(catalog, config.isUpperCaseNames() ? StringUtils.toUpperCase(schema) : schema,
				config.isUpperCaseNames() ? StringUtils.toUpperCase(table) : table);
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		// Index and imported-key metadata are not read for Derby; callers get an empty array,
		// never null.
		return (new IndexInfo[0]);
	}

	@Override
	public KeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
		return (new KeyInfo[0]);
	}

	@Override
	public String renderStatement(PropertyNode statement) throws Exception {
		// A table rename is rendered directly as Derby's RENAME TABLE old TO new, with both names
		// passed through quoteTable; every other statement goes to the generic generator.
		if (statement != null && statement instanceof AlterStatement) {
			AlterStatement alter = (AlterStatement) statement;
			if (alter.getAction() instanceof RenameTableAction) {
				RenameTableAction rename = (RenameTableAction) alter.getAction();
				return (StringUtils.format("RENAME TABLE {0} TO {1}", new String[] { this.quoteTable(alter.getTable()),
						this.quoteTable(rename.getNewName()) }));
			}
		}

		ParsedStatement parsed = new ParsedStatement(statement);

		// When a listener is set, it receives the parsed statement before the generator renders
		// it.
		if (listener != null)
			listener.accept(parsed);

		return (generator.render(parsed));
	}

	@Override
	public AlterResult alterColumn(AlterColumnRequest request, TableIdentifier table, ConnectionSettings settings)
			throws Exception {
		// Clear the data type and size alteration flags on a copy of the settings
		ConnectionSettings restricted = settings.copy();
		// Only when access flag 1 is set are option flags 32 and 16 cleared, each with its own
		// warning. The flags are changed on the copy, so the caller's settings stay untouched and
		// only the base call sees the restricted options.
		if (restricted.hasAccessFlag(1)) {
			if (restricted.hasOptionFlag(32)) {
				restricted.optionFlags &= ~32;
				addWarning(2, Messages.warnings.forLocale(getLocale()),
						"The column data type alteration is disabled.", new Object[0]);
			}
			if (restricted.hasOptionFlag(16)) {
				restricted.optionFlags &= ~16;
				addWarning(2, Messages.warnings.forLocale(getLocale()),
						"The column size alteration is disabled.", new Object[0]);
			}
		}
		
		return (super.alterColumn(request, table, restricted));
	}

	@Override
	public void mergeTable(TableIdentifier source, TableIdentifier destination, ConnectionSettings settings)
			throws Exception {
		// Fails before any name is normalized or any metadata is read.
		if (!supportsMerge())
			throw new MergeNotSupportedException(LocalizedMessages.format(
					"The merge operation is not supported in {0} data base.", new Object[] { productName() }));
		// Normalize the destination table
		String derbyTable = normalizeName(destination.getName());
		// Every part of the destination name is normalized, so the column lookup and the rendered
		// merge use the same spelling.
		destination = TableIdentifier.of(normalizeName(destination.getCatalog()), normalizeName(destination.getSchema()),
				derbyTable).normalize();
		// Load the destination columns
		ColumnInfo2[] columns = getColumns(destination.getCatalog(), destination.getSchema(), destination.getName(),
				null);
		// Render the statement
		List columnNames = new ArrayList();
		List corrActions = new ArrayList();
		// columnNames keeps every destination column in metadata order, while corrActions records
		// the positions of the columns that pass ColumnFilter2 for these settings. Example: for
		// columns A, B and C where only B matches, the index array is {1}.
		for (int i = 0, len = columns.length; i < len; ++i) {
			ColumnInfo2 column = columns[i];
			columnNames.add(column.getColumnName());
			if (ColumnFilter2.matches(column, settings))
				corrActions.add(Integer.valueOf(i));
		}
		// The boxed list is copied into a plain int array, the form renderMerge receives.
		int[] corrActionIndexes = new int[corrActions.size()];
		for (int i = 0; i < corrActionIndexes.length; ++i)
			corrActionIndexes[i] = (Integer) corrActions.get(i);
		String statement = generator.renderMerge(quoteTable(destination), quoteTable(source), columnNames,
				corrActionIndexes);
		// Execute the statement
		ExecuteCommand command = new ExecuteCommand(new ParsedStatement(statement, null, StatementKind.UNKNOWN),
				1);
		// Runs with null options and 0 as the last argument, unlike dropTable, which passes a new
		// ExecuteOptions.
		execute(command, null, 0);
	}

	@Override
	public TableIdentifier createTableAs(TableIdentifier source, TableIdentifier target, boolean replace,
			ConnectionSettings options) throws Exception {
		// Target
		String derbyTable = normalizeName(target.getName());
		// Target name parts are normalized before dropping or creating, so both statements address
		// the same table.
		target = TableIdentifier.of(normalizeName(target.getCatalog()), normalizeName(target.getSchema()), derbyTable)
				.normalize();
		// Replace the table if needed
		if (replace)
			dropTable(target);
		// Create an empty table with the structure of the source
		String statement = StringUtils.format("CREATE TABLE {0} AS SELECT * FROM {1} WITH NO DATA",
				new String[] { quoteTable(target), quoteTable(source) });
		// WITH NO DATA copies only the column structure of the source, so the new table starts
		// empty.
		ExecuteCommand command = new ExecuteCommand(new ParsedStatement(statement, null, StatementKind.UNKNOWN),
				1);
		execute(command, null, 0);
		// Returns the normalized identifier, which can differ from the target passed in.
		return (target);
	}

	@Override
	public String productName() {
		return ("Derby");
	}

	@Override
	protected DriverInfo loadDriver(String url, String databaseName, HashMap<String, String> settings) throws Exception {
		// The embedded driver class is always used; the url, database name and settings are
		// ignored.
		return (DriverInfo.fromClassName("org.apache.derby.jdbc.EmbeddedDriver"));
	}

	@Override
	protected NamespaceRewriter createRewriter() {
		// Built with quoted set to false and usesPrefix set to true.
		return (new SqlDialectRewriter(this, false, true));
	}

	@Override
	protected String readCatalog(ResultSetReader reader) throws Exception {
		// Ignores the row and returns the same fixed name that getCatalogs reports; readSchema
		// below does the same.
		return ("Acme");
	}

	@Override
	protected String readSchema(ResultSetReader reader) throws Exception {
		return ("Acme");
	}

	@Override
	protected String buildUrl(HashMap<String, String> settings) throws Exception {
		// Read settings
		String database = settings.get("database");
		// database takes precedence, and datasource is consulted only when database is null, not
		// when it is empty. An empty or missing value then fails, as does a path for which
		// StringUtils.exists reports false.
		if (database == null)
			database = settings.get("datasource");
		// Check file
		if (database == null || database.length() == 0)
			throw new DriverException("Derby", "You must provide a value for the database to connect to.");
		File file = new File(database);
		if (!StringUtils.exists(file))
			throw new DriverException("Derby", "The specified database could not be found: " + database + ".");
		// Build the URL
		StringBuffer builder = new StringBuffer();
		// No options are appended, so the URL is the prefix plus the path; database mydb gives
		// jdbc:derby:mydb.
		builder.append("jdbc:derby:").append(database);
		return (builder.toString());
	}

	@Override
	protected ColumnInfo2 readColumn(ResultSetReader reader, List<String> primaryKeys, String catalog, String schema,
			String table) throws Exception {
		// Read
		String newCatalog = reader.getString("TABLE_CAT", catalog);
		String newSchema = reader.getString("TABLE_SCHEM", schema);
		String newTable = reader.getString("TABLE_NAME", table);
		String columnName = reader.getString("COLUMN_NAME");
		String type = reader.getString("TYPE_NAME");
		// A missing DATA_TYPE reads as -99. The mapped code becomes typeCode, while buildTypeName
		// receives the raw code, so for REAL the column's code is FLOAT but the name is built from
		// the REAL code.
		int typeCode = mapDataType(reader.getInt("DATA_TYPE", -99));
		String typeName = buildTypeName(reader.getInt("DATA_TYPE", -99), type);
		// A missing COLUMN_SIZE falls back to 2000; TypeSizing then derives the byte length from
		// the mapped code and that size.
		int columnSize = reader.getInt("COLUMN_SIZE", 2000);
		int byteLength = TypeSizing.computeSize(typeCode, columnSize);
		// The textual IS_NULLABLE value wins when present; only otherwise does NULLABLE equal to 1
		// decide.
		boolean nullable = StringUtils.booleanOrDefault(reader.getString("IS_NULLABLE"),
				reader.getInt("NULLABLE") == 1);
		boolean readOnly = reader.getBoolean("ISREADONLY");
		// Primary-key status is an exact, case-sensitive name match against the list the caller
		// supplies.
		boolean primaryKey = primaryKeys.contains(columnName);
		boolean autoIncrement = StringUtils.booleanOrDefault(reader.getString("IS_AUTOINCREMENT"), false);
		String remarks = reader.getString("REMARKS");
		int ordinal = reader.getInt("ORDINAL_POSITION");
		boolean generated = reader.getBoolean("IS_GENERATEDCOLUMN");
		int decimalDigits = reader.getInt("DECIMAL_DIGITS");
		// The flags list is filled in this fixed order: the SystemDataType marker, the raw
		// TYPE_NAME, the isSearchable marker, then the built type name.
		List flags = new ArrayList();
		flags.add("SystemDataType");
		flags.add(type);
		flags.add("isSearchable");
		flags.add(typeName);
		return (new ColumnInfo2(ordinal, newCatalog, newSchema, newTable, columnName, typeCode, 0, columnSize,
				byteLength, decimalDigits, generated, true, false, nullable, readOnly, primaryKey, autoIncrement,
				remarks, null, flags));
	}

	@Override
	protected String buildMaxQuery(String column, String catalog, String schema, String table) throws Exception {
		// The column is double-quoted inside MAX but used bare as the alias; for column id this
		// yields SELECT MAX("id") AS id FROM followed by the quoted, normalized table.
		return (StringUtils.format("SELECT MAX(\"{0}\") AS {1} FROM {2}",
				new String[] { column, column, quoteTable(TableIdentifier.of(catalog, schema, table).normalize()) }));
	}

	@Override
	protected int mapDataType(int jdbcType) {
		// REAL is reported as FLOAT, the same code the REAL entry in getTypeInfo carries; every
		// other code goes to the base mapping.
		switch (jdbcType) {
		case Types.REAL:
			return Types.FLOAT;
		}
		return (super.mapDataType(jdbcType));
	}

	@Override
	protected int normalizeType(int code) {
		// BOOLEAN normalizes to INTEGER, consistent with convertValue writing Boolean values as 1
		// or 0. The base class is not consulted, so every other code comes back unchanged.
		switch (code) {
		case Types.BOOLEAN:
			return Types.INTEGER;
		}
		return (code);
	}

	/**
	 * Boolean values for BOOLEAN columns become Integer 1 or 0. Values for code 66647 are stored
	 * as their toString text, matching the VARCHAR(36) entry in getTypeInfo. Anything else goes to
	 * the base conversion.
	 */
	@Override
	public Object convertValue(Object value, int columnType, int minorType) throws Exception {
		// Convert the argument
		if (columnType == Types.BOOLEAN && (value instanceof Boolean))
			return ((Boolean) value).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0);
		// UUID type code
		if (columnType == 66647)
			return value.toString();
		// Convert the value
		return (super.convertValue(value, columnType, minorType));
	}

	@Override
	protected Object readValue(ResultSet rs, int index, int columnType) throws Exception {
		// TIMESTAMP columns are read again with the nativeType field as the column type, so the
		// base reader's TIMESTAMP handling is bypassed for them.
		switch (columnType) {
		case Types.TIMESTAMP:
			return readValue(rs, index, this.nativeType);
		}
		return (super.readValue(rs, index, columnType));
	}

	@Override
	public DatabaseCapabilities getCapabilities() throws Exception {
		// Identifier case flags come from the storeslowercaseidentifiers and
		// storesuppercaseidentifiers properties; when absent they default to lower false and upper
		// true, the case Derby uses for unquoted names.
		DatabaseCapabilities capabilities = super.getCapabilities();
		capabilities.setStoresLowerCaseIdentifiers(
				StringUtils.booleanOrDefault(getProperty("storeslowercaseidentifiers"), false));
		capabilities.setStoresUpperCaseIdentifiers(
				StringUtils.booleanOrDefault(getProperty("storesuppercaseidentifiers"), true));
		return (capabilities);
	}

	@Override
	protected Vector getTypeInfo() {
		// Builds a fixed type list instead of reading it from the driver. Some type names appear
		// twice under different dataType values: CLOB for VARCHAR and CHAR, and BLOB for BINARY
		// and VARBINARY. Entries with createParamNames take {0} and {1} placeholders in
		// createParams.
		Vector types = new Vector();
		TypeInfo info = new TypeInfo();
		info.typeName = "VARCHAR";
		info.dataType = Types.VARCHAR;
		// 32672 is the largest length listed for VARCHAR and CHAR; the CLOB entries beyond it
		// carry precision Integer.MAX_VALUE.
		info.precision = 32672;
		info.createParams = "VARCHAR({0})";
		info.createParamNames = "length";
		info.localTypeName = "VARCHAR";
		info.nullable = false;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "CLOB";
		info.dataType = Types.VARCHAR;
		info.precision = Integer.MAX_VALUE;
		info.createParams = "CLOB";
		info.createParamNames = null;
		info.localTypeName = "VARCHAR";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "CHAR";
		info.dataType = Types.CHAR;
		info.precision = 32672;
		info.createParams = "CHAR({0})";
		info.createParamNames = "length";
		info.localTypeName = "CHAR";
		info.nullable = false;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "CLOB";
		info.baseType = Types.VARCHAR;
		info.dataType = Types.CHAR;
		info.precision = Integer.MAX_VALUE;
		info.createParams = "CLOB";
		info.createParamNames = null;
		info.localTypeName = "CHAR";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "BOOLEAN";
		info.dataType = Types.BOOLEAN;
		info.precision = 1;
		info.createParams = "BOOLEAN";
		info.createParamNames = null;
		info.localTypeName = "BIT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "BLOB";
		info.dataType = Types.BINARY;
		info.precision = Integer.MAX_VALUE;
		info.createParams = "BLOB";
		info.createParamNames = null;
		info.localTypeName = "BINARY";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "BLOB";
		info.dataType = Types.VARBINARY;
		info.precision = Integer.MAX_VALUE;
		info.createParams = "BLOB";
		info.createParamNames = null;
		info.localTypeName = "VARBINARY";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "BIGINT";
		info.dataType = Types.BIGINT;
		info.precision = 19;
		info.createParams = "BIGINT";
		info.createParamNames = null;
		info.localTypeName = "BIGINT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "INTEGER";
		info.dataType = Types.INTEGER;
		info.precision = 10;
		info.createParams = "INTEGER";
		info.createParamNames = null;
		info.localTypeName = "INTEGER";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "SMALLINT";
		info.dataType = Types.SMALLINT;
		info.precision = 5;
		info.createParams = "SMALLINT";
		info.createParamNames = null;
		info.localTypeName = "SMALLINT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "REAL";
		// REAL is registered under FLOAT, the code mapDataType returns for REAL columns.
		info.dataType = Types.FLOAT;
		info.precision = 23;
		info.createParams = "REAL";
		info.createParamNames = null;
		info.localTypeName = "FLOAT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "DOUBLE";
		info.dataType = Types.DOUBLE;
		info.precision = 52;
		info.createParams = "DOUBLE";
		info.createParamNames = null;
		info.localTypeName = "DOUBLE";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "DECIMAL";
		info.dataType = Types.DECIMAL;
		info.precision = 31;
		// DECIMAL takes precision and scale, with scale bounded from 0 to 31 as strings, in line
		// with precision 31.
		info.createParams = "DECIMAL({0}, {1})";
		info.createParamNames = "precision, scale";
		info.localTypeName = "DECIMAL";
		info.nullable = true;
		info.caseSensitive = false;
		info.minimumScale = "0";
		info.maximumScale = "31";
		types.add(info);
		info = new TypeInfo();
		info.typeName = "DATE";
		info.dataType = Types.DATE;
		info.precision = 10;
		info.createParams = "DATE";
		info.createParamNames = null;
		info.localTypeName = "DATE";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "TIME";
		info.dataType = Types.TIME;
		info.precision = 8;
		info.createParams = "TIME";
		info.createParamNames = null;
		info.localTypeName = "TIME";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "VARCHAR(36)";
		// Entry for code 66647, the code convertValue turns into text: a VARCHAR base type of
		// length 36 whose createParams still holds a {0} placeholder while createParamNames is
		// null.
		info.dataType = 66647;
		info.baseType = Types.VARCHAR;
		info.precision = 36;
		info.createParams = "VARCHAR({0})";
		info.createParamNames = null;
		info.localTypeName = "UUID";
		info.nullable = false;
		info.caseSensitive = false;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		info = new TypeInfo();
		info.typeName = "TIMESTAMP";
		info.dataType = Types.TIMESTAMP;
		info.precision = 29;
		info.createParams = "TIMESTAMP";
		info.createParamNames = null;
		info.localTypeName = "TIMESTAMP";
		info.nullable = true;
		info.caseSensitive = true;
		info.minimumScale = null;
		info.maximumScale = null;
		types.add(info);
		return (types);
	}

	@Override
	protected Hashtable parseUrl(String url) throws Exception {
		// Remove the header
		url = removePrefix(url, URL_PREFIXES);
		// Split
		String item1 = null;
		String item2 = null;
		// The part before the first semicolon is the database file, and the rest, when not empty,
		// goes to ConfigParser. Example: jdbc:derby:mydb;create=true gives file mydb plus the
		// parsed create entry, while mydb; with nothing after the semicolon gives only file mydb.
		int index = url.indexOf(";");
		if (index != -1) {
			if (index + 1 < url.length())
				item2 = url.substring(index + 1);
			item1 = url.substring(0, index);
		} else {
			item1 = url;
		}
		// Parse settings
		Hashtable settings = null;
		if (item2 != null)
			settings = ConfigParser.parse(item2);
		// A null parse result, or no options at all, still yields an empty table so that file can
		// be added.
		if (settings == null)
			settings = new Hashtable();
		settings.put("file", item1);
		return (settings);
	}

	@Override
	protected TypeConverter2 createTypeConverter() {
		// Each converter gets a new connection from factory rather than the dialect's own
		// connection.
		return (new ColumnSizeChecker(this, factory.createConnection()));
	}

	@Override
	protected TableInfo[] getTables(String catalog, String schema, String table, boolean baseTables)
			throws Exception {
		// Same upper-casing rule as getColumns. baseTables chooses whether TABLE or VIEW rows are
		// requested, never both, and readTables receives the upper-cased schema.
		String derbyTable = (config.isUpperCaseNames() ? StringUtils.toUpperCase(table) : table);
		String derbySchema = (config.isUpperCaseNames() ? StringUtils.toUpperCase(schema) : schema);
		return (readTables(new ResultSetReader(
				connection.getMetaData().getTables(catalog, derbySchema, derbyTable, new String[] { baseTables ? "TABLE" : "VIEW" })),
				catalog, derbySchema, baseTables));
	}

	/**
	 * Any failure of the drop is ignored, so createTableAs with replace set goes on to create the
	 * table even when the target does not exist yet.
	 */
	private void dropTable(TableIdentifier table) throws Exception {
		String sql = StringUtils.format("DROP TABLE {0}", new String[] { quoteTable(table) });
		try {
			this.execute(new ExecuteCommand(ParsedStatement.parse(sql), 1),
					new ExecuteOptions(), 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Accepts any non-blank URL that contains derby in any letter case, such as JDBC:DERBY:mydb.
	 */
	public static boolean acceptsUrl(String url) {
		return (!StringUtils.isBlank(url) && (StringUtils.containsIgnoreCase(url, "derby")
				|| StringUtils.containsIgnoreCase(url, "org.apache.derby.jdbc.EmbeddedDriver")));
	}

	/**
	 * checkSize returns 1 when a source value may not fit the destination column and 0 otherwise;
	 * columns whose data types differ always get 0 here.
	 */
	class ColumnSizeChecker extends DefaultTypeConverter {
		public ColumnSizeChecker(BaseDialect dialect, Connection4 connection) {
			super(dialect, connection, 1);
		}

		// Protected

		@Override
		protected int checkSize(ColumnInfo2 source, ColumnInfo2 destination, int maxLength, TypeInfo destinationType) {
			// Check the size
			int typeCode = source.getDataType();
			if (typeCode != destination.getDataType())
				return 0;
			switch (typeCode) {
			case Types.CHAR:
			case Types.VARCHAR:
				// An unknown source length of -1 never fails. Otherwise the source length is
				// compared with the destination length divided by maxLength: a destination of 200
				// with maxLength 4 allows 50, so a source of 50 gives 0 and 51 gives 1.
				if (source.getCharLength() != -1 && source.getCharLength() > destination.getCharLength() / maxLength)
					return 1;
				return 0;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// Binary types compare byte lengths directly, and any source larger than the
				// destination gives 1.
				if (source.getByteLength() <= destination.getByteLength())
					return 0;
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Rewrites parsed SQL trees for Derby before rendering; each hook handles its own case and
	 * passes every other node to NamespaceRewriter.
	 */
	class SqlDialectRewriter extends NamespaceRewriter {
		public SqlDialectRewriter(BaseDialect provider, boolean quoted, boolean usesPrefix) {
			super(provider, quoted, usesPrefix);
		}

		// Protected

		@Override
		protected OperatorExpression rewriteExpression(OperatorExpression expression) throws Exception {
			// INDEXOF(a, b) becomes LOCATE(b, a) - 1. The nested set exchanges the first two
			// arguments, and the subtraction shifts LOCATE's 1-based result, so a match at
			// position 3 becomes 2 and a miss, reported as 0, becomes -1.
			if (expression instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) expression;
				if (StringUtils.equalsIgnoreCase(call.getName(), "INDEXOF")) {
					ExpressionList arguments = call.getArguments();
					arguments.set(0, arguments.set(1, arguments.get(0)));
					call = new FunctionCall("LOCATE", call.getSchema(), arguments, call.getWindow(), call.getFilter());
					ArgumentValue argument = new ArgumentValue(ValueType.NUMBER, "1");
					return (new BinaryExpression(Operator.MINUS, call, argument));
				}
			}
			return (super.rewriteExpression(expression));
		}

		@Override
		protected Column rewriteColumn(Column column) throws Exception {
			// The same INDEXOF rewrite in a column position; the result is wrapped in
			// ExpressionWrapper because this hook must return a Column, not a bare expression.
			if (column instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) column;
				if (StringUtils.equalsIgnoreCase(call.getName(), "INDEXOF")) {
					ExpressionList arguments = call.getArguments();
					arguments.set(0, arguments.set(1, arguments.get(0)));
					call = new FunctionCall("LOCATE", call.getSchema(), arguments, call.getWindow(), call.getFilter());
					ArgumentValue argument = new ArgumentValue(ValueType.NUMBER, "1");
					BinaryExpression expression = new BinaryExpression(Operator.MINUS, call, argument);
					return (new ExpressionWrapper(expression));
				}
			}
			return (super.rewriteColumn(column));
		}

		@Override
		protected boolean rewriteProperty(PropertyNode property) throws Exception {
			if (property instanceof ColumnDefinition) {
				ColumnDefinition definition = (ColumnDefinition) property;
				// A column with a generated or default expression gets a DefaultValue that carries
				// both: a missing default becomes the literal 0, and configure attaches the
				// generated expression. Returning true here skips the base rewrite for this node.
				if (definition.getGeneratedExpr() != null || definition.getDefaultExpr() != null) {
					DefaultValue value = null;
					if (definition.getDefaultExpr() == null) {
						ArgumentValue defaultExpr = new ArgumentValue(new Literal(ValueType.NUMBER, "0"));
						value = new DefaultValue(defaultExpr, false);
					} else {
						value = new DefaultValue(definition.getDefaultExpr(), false);
					}
					value.configure(definition.getGeneratedExpr(), false, false);
					definition.setDefaultValue(value);
					return (true);
				}
			}
			return (super.rewriteProperty(property));
		}
	}
}
