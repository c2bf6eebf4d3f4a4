/*
 * Runs a select against a collection and returns a cursor-backed result. It fills limit and skip
 * on an AuthRequest and picks a row decoder from the query's columns. It loads column metadata,
 * then sends a find command or a filter and projection request, depending on config.useFindApi.
 * The ordered flag given at construction is passed to the paged result set.
 */
package AlvaTia;

final class BulkExecutionPlan extends AbstractOperation {
    private final boolean ordered;
    private SelectQueryBuilder queryBuilder;
    private AuthRequest request;
    private ColumnMetadataLoader metadataLoader;
    private RowWriterFactory decoder;

    public BulkExecutionPlan(ConnectionSettings2 connectionSettings2, MongoConnection2 dataDispatcher, PropertyNode collInfo,
            ExecuteOptions opts, boolean ordered) {
        super(connectionSettings2, dataDispatcher, collInfo, opts);
        this.ordered = ordered;
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        // The node must be a ColumnDefinition, or this cast throws.
        ColumnDefinition queryInfo = (ColumnDefinition)node;
        StringBuilder errors = new StringBuilder();
        queryBuilder = new SelectQueryBuilder(session, config, errors);
        request = new AuthRequest(collection, queryInfo.getTable().getName(), config.readPreference);
        // -1 means no limit or offset was given, so the request defaults are left unchanged.
        if (queryInfo.getLimitValue() != -1) {
            request.limit = queryInfo.getLimitValue();
        }
        if (queryInfo.getOffsetValue() != -1) {
            request.skip = queryInfo.getOffsetValue();
        }

        metadataLoader = new ColumnMetadataLoader(session, connection, session.getDefaultCatalog());

        // ResponseDecoder is used only when no content-type function is called and no column
        // prefixes conflict. Otherwise one column uses QueryFactory and several use
        // ColumnBoundFactory.
        boolean encodeAll = MongoSqlUtils.callsAnyFunction(queryInfo, MongoSqlUtils.CONTENT_TYPES);
        if (!encodeAll && MongoSqlUtils.hasNoPrefixConflict(queryInfo)) {
            decoder = new ResponseDecoder(config, PathNode.fromColumnList(queryInfo.getColumns(), config.pathSeparator));
        } else {
            // 获取投影参数
            ProjectionSpec projectionSpec = ProjectionSpec.create(queryInfo, config);

            if (1 == queryInfo.getColumns().size()) {
                decoder = new QueryFactory(config);
            } else {
                decoder = new ColumnBoundFactory(config, projectionSpec.columns);
            }
        }

        ColumnInfo2[] colInfos = metadataLoader.getQueryColumns(collection,
                node);// 采样
        // A limit of 0 returns only the column metadata and sends no query.
        if (queryInfo.getLimitValue() == 0) {
            return new SuccessResult(colInfos);
        }

        // Servers that take the find command: send one and read its cursor (firstBatch, getMore).
        if (config.useFindApi) {
            // The find path returns before the errors check below, and it does not use the decoder
            // or the request's filter.
            FindCommandBuilder findBuilder = new FindCommandBuilder(session, config);
            findBuilder.initFrom(node);
            PathNode[] paths = ProjectionSpec.create(queryInfo, config).columns;
            return new CursorQueryResult(colInfos, new CursorIterator(new CursorFetcher(connection,
                    new CommandRunner(connection).queryBytes(collection, MongoProtocol.COMMAND_COLLECTION, 0, -1,
                            findBuilder.getBody())), paths), 0, config);
        }

        queryBuilder.initFrom(node);
        request.filter = queryBuilder.getBody();// filter
        request.projection = queryBuilder.getFallbackBody();// selector

        // The errors buffer was given to queryBuilder at construction, so problems found during
        // initFrom and getBody collect here.
        if (errors.length() > 0) {
            throw ErrorMessages.newError("Failed to write bson, {0}", errors.toString());
        }
        return new CursorResult(colInfos, new PagedResultSet(connection, request, decoder, ordered), config);
    }
}
