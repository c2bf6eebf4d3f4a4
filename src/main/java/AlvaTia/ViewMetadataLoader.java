package AlvaTia;

/**
 * Metadata of views: lists the views of a database and finds their columns by sampling the
 * documents the view returns. Columns of views are read-only (the table kind is View). Also used
 * for collections when the connection asks for it (alwaysUseViewLoader).
 */
final class ViewMetadataLoader extends AbstractMetaQuery {

    public ViewMetadataLoader(MongoConnection2 connection, String catalog) throws Exception {
        super(connection, catalog);
    }

    @Override
    protected TableInfo[] getViews(String schema) throws Exception {
        MongoCollectionMetadata source = new MongoCollectionMetadata();
        source.setNamespace(dataNamespace);
        source.setCatalog(schema);
        source.setConnection(connection);
        return source.getViews();
    }

    @Override
    protected ColumnInfo2[] getColumns(String schema, String table, CatalogQuery type) throws Exception {
        return sampler().getColumns(schema, table, type);
    }

    @Override
    protected ColumnInfo2[] getQueryColumns(String schema, Object statement) throws Exception {
        return sampler().getQueryColumns(schema, statement);
    }

    private SchemaSampler sampler() throws Exception {
        SchemaSampler sampler = new SchemaSampler(connection, dataNamespace);
        sampler.setStatus(status);
        return sampler;
    }
}
