package AlvaTia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MongoDbMetaData extends BaseDatabaseAdapter 
{

	public MongoDbMetaData(ConnectionSettings2 settings) 
	{
		super(settings);
	}
	@Override
	public SessionSettings createSettings()
	{
		settings = super.createSettings();
		settings.standardTable = true;
		settings.protocolVersion = true;
		return settings; 
	}
    @Override
    public String rewriteStatement(PropertyNode node) throws Exception 
    {
    	if (node instanceof AlterStatement)
    	{
    		AlterStatement alter = (AlterStatement)node;
    		if (alter.getAction().getType() == SqlCommandType.RENAME_TABLE)
    		{
    			TableIdentifier tableName = alter.getTable();
    			TableIdentifier newTableName = ((RenameTableAction)alter.getAction())
    					.getNewTable();
    			// Just the name is set, so we assume the newTableName is really a plain name
                if (StringUtils.isEmpty(newTableName.getSchema()) 
                		&& StringUtils.isEmpty(newTableName.getName()))
                {
                	String name = newTableName.getTableName();
                	TableIdentifier actualNewTableName = TableIdentifier.of(
                			tableName.getSchema(), tableName.getName(), name);
                	alter.setAction(new RenameTableAction(actualNewTableName.normalized()));
                }
    		}
    		return super.rewriteStatement(alter);
    	}
        return super.rewriteStatement(node);
    }	
    @Override
	protected Vector getTypeInfo2() throws SQLException
	{
		Vector types = new Vector();
		TypeInfo type = null;
		
		type = new TypeInfo();
		type.typeName = "VARCHAR";
		type.dataType = 12;
		type.precision = 1024 * 1024 * 16;
		type.createParams = "VARCHAR";
		type.createParamNames = null;
		type.localTypeName = "VARCHAR";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "CHAR";
		type.dataType = 1;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "CHAR({0})";
		type.createParamNames = "length";
		type.localTypeName = "CHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "VARIANT";
		type.unsignedAttr = 65536;
		type.dataType = 65536;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "VARIANT";
		type.createParamNames = "length";
		type.localTypeName = "VARIANT";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		type.flags |= 2;
		types.add(type);		

		type = new TypeInfo();
		type.typeName = "BIT";
		type.dataType = 16;
		type.precision = 1;
		type.createParams = "BIT";
		type.createParamNames = null;
		type.localTypeName = "BIT";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);		

		type = new TypeInfo();
		type.typeName = "BINARY";
		type.dataType = Types.BINARY;
		type.precision = 1024 * 1024 * 8;
		type.createParams = "BINARY({0})";
		type.createParamNames = "length";
		type.localTypeName = "BINARY";
		type.nullable = false;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "VARBINARY";
		type.dataType = Types.VARBINARY;
		type.precision = 1024 * 1024 * 8;
		type.createParams = "VARBINARY({0})";
		type.createParamNames = "length";
		type.localTypeName = "VARBINARY";
		type.nullable = false;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "BIGINT";
		type.dataType = -5;
		type.precision = 19;
		type.createParams = "BIGINT";
		type.createParamNames = null;
		type.localTypeName = "BIGINT";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "INTEGER";
		type.dataType = 4;
		type.precision = 10;
		type.createParams = "INTEGER";
		type.createParamNames = null;
		type.localTypeName = "INTEGER";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "SMALLINT";
		type.dataType = 5;
		type.precision = 5;
		type.createParams = "SMALLINT";
		type.createParamNames = null;
		type.localTypeName = "SMALLINT";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);		

		type = new TypeInfo();
		type.typeName = "FLOAT";
		type.dataType = 6;
		type.precision = 24;
		type.createParams = "FLOAT";
		type.createParamNames = null;
		type.localTypeName = "FLOAT";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);		
		
		type = new TypeInfo();
		type.typeName = "DOUBLE";
		type.dataType = 8;
		type.precision = 53;
		type.createParams = "DOUBLE";
		type.createParamNames = null;
		type.localTypeName = "DOUBLE";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);	
		
		type = new TypeInfo();
		type.typeName = "DECIMAL";
		type.dataType = 3;
		type.precision = 38;
		type.createParams = "DECIMAL({0},{1})";
		type.createParamNames = "precision, scale";
		type.localTypeName = "DECIMAL";
		type.nullable = true;
		type.caseSensitive = false;
		type.minScale = "38";
		type.maxScale = "0";	
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "DATE";
		type.dataType = 91;
		type.precision = 3;
		type.createParams = "DATE";
		type.createParamNames = null;
		type.localTypeName = "DATE";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "TIME";
		type.dataType = 92;
		type.precision = 5;
		type.createParams = "TIME";
		type.createParamNames = null;
		type.localTypeName = "TIME";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		type = new TypeInfo();
		type.typeName = "TIMESTAMP_LTZ";
		type.dataType = 132184;
		type.unsignedAttr = 93;
		type.precision = 8;
		type.createParams = "TIMESTAMP_LTZ";
		type.createParamNames = null;
		type.localTypeName = "TIMESTAMP_TZ";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);

		type = new TypeInfo();
		type.typeName = "TIMESTAMP_NTZ";
		type.dataType = 93;
		type.precision = 8;
		type.createParams = "TIMESTAMP_NTZ";
		type.createParamNames = null;
		type.localTypeName = "TIMESTAMP";
		type.nullable = true;
		type.caseSensitive = true;
		type.minScale = null;
		type.maxScale = null;
		types.add(type);
		
		ResultSet rs = null;
		try
		{
			rs = connection.getMetaData().getTypeInfo();
		}
		catch(Exception ex)
		{
			return types;
		}	
		List allTypeNames = new ArrayList();
		
		if (rs != null)
		{
			while (rs.next())
			{
				allTypeNames.add(rs.getString("TYPE_NAME").toUpperCase());
			}
		}
		// Add the UUID type when the server reports one
		if (allTypeNames.contains("UUID")) {
			type = new TypeInfo();
			type.typeName = "VARCHAR";
			type.dataType = 66647;
			type.unsignedAttr = 12;
			type.precision = 16;
			type.createParams = "VARCHAR";
			type.createParamNames = null;
			type.localTypeName = "UUID";
			type.nullable = false;
			type.caseSensitive = false;
			type.minScale = null;
			type.maxScale = null;
			types.add(type);
		}
		
		return types;
	}	
	@Override
	public ColumnInfo2[] getColumns2(String catalog, String schema,
			String table, String column) throws Exception
	{
		ensureConnected();

		log(StringUtils.formatMessage("Invoking getColumns({0}, {1}, {2})",
				new String[] { catalog, schema, table }), 2);
		StringBuilder queryBuilder = new StringBuilder();
		ExecuteOptions options = new ExecuteOptions();
		if (catalog != null) {
			if (queryBuilder.length() == 0) {
				queryBuilder.append(" WHERE ");
			}
			queryBuilder.append(" CatalogName = ?");
			options.add(new NamedParam("catalog", catalog));
		}
		if (schema != null) {
			if (queryBuilder.length() == 0) {
				queryBuilder.append(" WHERE ");
			} else {
				queryBuilder.append(" AND ");
			}
			queryBuilder.append(" SchemaName = ?");
			options.add(new NamedParam("schema", schema));
		}
		if (table != null) {
			if (queryBuilder.length() == 0) {
				queryBuilder.append(" WHERE ");
			} else {
				queryBuilder.append(" AND ");
			}
			queryBuilder.append(" TableName = ?");
			options.add(new NamedParam("table", table));
		}

		String query = "SELECT * FROM sys_tablecolumns"
				+ queryBuilder.toString();

		return queryColumns(query, options);
	}
	private ColumnInfo2[] queryColumns(String query, ExecuteOptions options)
			throws Exception {
		ResultSetReader reader = null;
		try
		{
			reader = queryReader(query, options);
			ColumnInfo2[] columns = readColumnInfos(reader);
			log("Success getColumns. columnCount:" + columns.length,
					5);
			return columns;
		} 
		finally 
		{
			if (reader != null) {
				reader.close();
			}
		}
	}
	private ColumnInfo2[] readColumnInfos(ResultSetReader reader)
			throws Exception {
		ColumnInfo2 info;
		List infos = new ArrayList();
		if (infos != null) {
			while (reader.next()) {
				String catalog = reader.getString("CatalogName", "");
				String schema = reader.getString("SchemaName", "");
				String table = reader.getString("TableName", "");
				String name = reader.getString("ColumnName", "");
				int dataType = reader.getInt("DataType", -99);
				int length = reader.getInt("Length", 0);
				int scale = reader.getInt("NumericScale", 0);
				boolean isNullable = reader.getBoolean("IsNullable", true);
				String description = reader.getString("Description", "");
				int ordinal = reader.getInt("Ordinal", -1);
				boolean isAutoIncrement = reader
						.getBoolean("IsAutoIncrement", false);
				boolean isGeneratedColumn = reader.getBoolean("IsGeneratedColumn", false);
				boolean isReadOnly = reader.getBoolean("IsReadOnly", false);
				boolean isKey = reader.getBoolean("IsKey", false);
				int numericPrecision = reader.getInt("NumericPrecision", 0);
				boolean isHidden = reader.getBoolean("IsHidden", false);
				String internalType = reader.getString("InternalType", "");
				
				List additionalTypes = new ArrayList();
				additionalTypes.add("SystemDataType");
				additionalTypes.add(internalType);
				
				additionalTypes.add("RealDbExtendDataType");
				additionalTypes.add(getTypeSize(internalType, dataType) + "");

				info = new ColumnInfo2(ordinal, catalog, schema, table, name, dataType, 0, 
						length, numericPrecision, scale,
						isGeneratedColumn, true, isHidden, isNullable, isReadOnly, isKey, 
						isAutoIncrement, description, null, additionalTypes);
				log(StringUtils
						.formatMessage(
								"ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
								new String[] { info.getCatalog(),
										info.getSchema(), info.getName(),
										info.getTypeName(),
										info.getTypeCode() + "",
										info.getSize() + "",
										info.getPrecision() + "",
										info.getScale() + "",
										info.isKey() + "" }),
						2);
				infos.add(info);
			}
		}
		return (ColumnInfo2[]) infos.toArray(new ColumnInfo2[infos.size()]);
	}
	@Override
	public String getTempTableKeyword(boolean isChangable) throws Exception
	{
		return getSettings().majorVersion >= 21 ? "LOCAL TEMP" : "TEMP";
	}
	@Override
	public TableIdentifier createTempTable(
			TableIdentifier originalTable,
			TableIdentifier tempTable,
			boolean firstExecution,
			ConnectionSettings settings)
					throws Exception
	{
		String uniqueTempName = normalizeName(tempTable.getTableName());
		tempTable = TableIdentifier.of(
				normalizeName(tempTable.getSchema()),
				normalizeName(tempTable.getName()),
				uniqueTempName).normalized();
		String tempTableName = qualifiedName(tempTable);
		
		// Ensure the temp table is removed prior to creating it
		if (firstExecution)
		{
			String dropTemp = 
					StringUtils.format("DROP TABLE IF EXISTS {0}", 
							quote(tempTableName));
			ParsedStatement tableDrop = new ParsedStatement(
					dropTemp,
					null,
					StatementKind.UNKNOWN);
			try
			{
				executeStatement(new ExecuteCommand(tableDrop, 1), null, 0);
			}
			catch(Exception ex)
			{
				log(2, 
						"Unable to drop the temp table[{0}], error: {1}", 
						new Object[] { tempTableName, StringUtils.stackTraceOf(ex) } );
			}
		}
		
        try
        {
			int version = getSettings().majorVersion;
			// Both the original and the temp table name are needed for the
			// CREATE ... TABLE ... LIKE syntax.
			if ((originalTable != null) && 
					(!StringUtils.isEmpty(originalTable.getTableName())) &&
					(tempTable != null) && 
					(!StringUtils.isEmpty(tempTable.getTableName()))) {
				String temporary = version >= 0x015 ? "LOCAL TEMP" : null;
				String replaceString = StringUtils.formatMessage(
						"CREATE {0} TABLE {1} LIKE {2}", 
						new String[] { temporary, qualifiedName(tempTable), qualifiedName(originalTable) });
				// Wrap in a NATIVEEXECUTE statement, escaping the double quotes
			    replaceString = "NATIVEEXECUTE \"" + replaceString.replace("\"", "\\\"") + "\"";
				ParsedStatement replacement = new ParsedStatement(replaceString, null, StatementKind.UNKNOWN);
				executeStatement(new ExecuteCommand(replacement, 1), null, 0, forceLocal, true);
			} else {
	            throw new Exception("Lack of the original table name or temp table name.");
			}
            return tempTable;
        }
        catch(Exception ex)
        {
            throw LocalizedMessages.createException(getContext(),
            "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {
               tempTable == null ? "" : tempTable.getDisplayName(), StringUtils.stackTraceOf(ex)
           });
        }
	}
	@Override
	protected int getTypeSize(String internalTypeName, int dataType) 
	{
		if (StringUtils.equalsName("VARIANT", internalTypeName)) 
		{
			return 65536;
		}
		return super.getTypeSize(internalTypeName, dataType);
	}
}
