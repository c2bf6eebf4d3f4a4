/*
 * Loads table and result set column metadata by running the sqlgetschema and SqlGetResultSchema
 * commands through CommandRunner. Both paths read only the first reply document: they require the
 * ok field to equal 1 and the schema node to be present, then turn that node into JSON text. That
 * text is parsed by JsonSchemaConverter, its properties are attached to an ElementDef, and
 * ColumnInfo2 entries are collected from it. Table and view lists are delegated instead to
 * MongoCollectionMetadata, configured with this loader's connection and settings.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

class SqlSchemaLoader extends AbstractMetaQuery
{
	/**
	 * getColumns uses element 0 for the ok check and element 2 for the schema node.
	 */
	private static final PathNode[] tableSchemaPaths = PathNode.parseEach(
		new String[] {"ok", "metadata.description", "schema"},
		new String[] {"ok", "metadata.description", "schema"}
	);

    /**
     * getResultColumns uses element 0 for the ok check and element 1 for the properties node.
     */
    private static final PathNode[] resultSchemaPaths = PathNode.parseEach(
        new String[] {"ok", "schema.jsonSchema.properties"},
        new String[] {"ok", "schema.jsonSchema.properties"}
    );

    public SqlSchemaLoader(MongoConnection2 connection, String database) throws Exception
	{
		super(connection, database);
	}
	
	@Override
	public TableInfo[] getTables(String database) throws Exception
	{
		MongoCollectionMetadata mcm = new MongoCollectionMetadata();
		mcm.setConnection(this.connection);
		mcm.setDatabase(database);
		mcm.setSettings(this.settings);
		return mcm.getColumns();
	}
	
	@Override
	protected ColumnInfo2[] getColumns(String schema, String table, CatalogQuery catalogQuery) throws Exception
	{
        // The schema and table names are sent as the command's two arguments.
        QueryResult result = new CommandRunner(settings).runCommand("sqlgetschema", new Object[] { schema, table });
        ElementDef element = new ElementDef(table, catalogQuery);

        // requireEqual fails unless ok is 1, and requireNonNull below fails when the schema node
        // is missing, both before any parsing.
        MongoSqlUtils.requireEqual(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), tableSchemaPaths[0]).name, Integer.valueOf(1), "sqlGetSchema.ok");
        MongoSqlUtils.requireNonNull(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), tableSchemaPaths[2]), "sqlGetSchema.schema");

        String schemaString = BsonUtil.elementToString(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), tableSchemaPaths[2]), wireVersion);

        // Add the schema's properties as attributes of the collection element
        SchemaSampler.addProperties(element, JsonSchemaConverter.parseSchemas(schemaString, ""));
        List<ColumnInfo2> schemaColumns = collectElements(element, connection, schema, false);

		return schemaColumns.toArray(new ColumnInfo2[0]);
	}
	

	@Override
	protected TableInfo[] getViews(String catalog) throws DriverException
	{
		// Same setup as getTables, but it asks for the views of the given catalog.
		MongoCollectionMetadata mcm = new MongoCollectionMetadata();
		mcm.setConnection(this.connection);
		mcm.setDatabase(catalog);
		mcm.setSettings(this.settings);
		return mcm.getViews();
	}

    @Override
    protected ColumnInfo2[] getResultColumns(String database, Object scope) throws Exception
    {
        // The scope must be a PropertyNode. It is serialized into the request and also supplies
        // the element name and the attribute list.
        PropertyNode metaData = (PropertyNode) scope;
        SchemaRequestBuilder srb = SchemaRequestBuilder.create();
        // The request text uses the quote format from the connection metadata.
        srb.withQuoteFormat(ConnectionMetadata.quoteFormat);

        QueryResult result = new CommandRunner(settings).runCommand("SqlGetResultSchema", new Object[] { database, srb.build(metaData) });
        MongoSqlUtils.requireEqual(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), resultSchemaPaths[0]).name, Integer.valueOf(1), "sqlGetResultSchema.ok");
        MongoSqlUtils.requireNonNull(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), resultSchemaPaths[1]), "schema.jsonSchema.properties");
        // Unwrap the properties object and wrap it as a $jsonSchema document
        String unwrappedProp = BsonUtil.elementToString(BsonUtil.findNode((ResultDocument) result.getDocuments().get(0), resultSchemaPaths[1]), wireVersion);
        // Drops everything up to the first colon and from the last closing brace onward. For
        // example, text {"properties": {"a": X}} becomes {"a": X}, which is then wrapped as
        // {"$jsonSchema": {"a": X}}.
        String unwrappedProps = unwrappedProp.substring(unwrappedProp.indexOf(":") + 1);
        String props = unwrappedProps.substring(0, unwrappedProps.lastIndexOf("}"));
        String schema = "{\"$jsonSchema\": " + props + "}";
        ElementDef element = new ElementDef(metaData.getNodeName(), CatalogQuery.Unknown);
        // Every column of the metadata node is added as an attribute before the schema properties
        // are attached.
        for (Column attribute : metaData.getColumns())
            element.attributes.add(new ColumnAttr(attribute.getName(), false));
        SchemaSampler.addProperties(element, JsonSchemaConverter.parseSchemas(schema, ""));
        List<ColumnInfo2> schemaColumns = collectElements(element, connection, database, false);

        List<ColumnInfo2> list = new ArrayList<>();
        for (ColumnInfo2 schemaColumn : schemaColumns)
        {
            // Each collected column is rebuilt with its type name in both type positions and its
            // precision in both size positions.
            list.add(ColumnMeta.create(schemaColumn.getName(), schemaColumn.getTypeName(), schemaColumn.getTypeName(),
                    schemaColumn.getPrecision(), schemaColumn.getPrecision(), schemaColumn));
        }

        return list.toArray(new ColumnInfo2[0]);
    }
}
