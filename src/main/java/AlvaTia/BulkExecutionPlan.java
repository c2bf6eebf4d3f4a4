package AlvaTia;

final class BulkExecutionPlan extends AbstractOperation {
    private final boolean ordered;

    public BulkExecutionPlan(ConnectionSettings2 connectionSettings2, MongoConnection2 dataDispatcher, PropertyNode collInfo,
            ExecuteOptions opts, boolean ordered) {
        super(connectionSettings2, dataDispatcher, collInfo, opts);
        this.ordered = ordered;
    }

    @Override
    protected QueryResult buildResult() throws Exception {
        ColumnDefinition queryInfo = (ColumnDefinition)queryNode;
        StringBuilder errors = new StringBuilder();
        queryBuilder = new SelectQueryBuilder(settings, context, errors);
        request = new AuthRequest(databaseName, collection.getName(), context.readPreference, context.readConcern);
        if (queryInfo.getLimit() != -1) {
            request.limit = queryInfo.getLimit();
        }
        if (queryInfo.getSkip() != -1) {
            request.skip = queryInfo.getSkip();
        }

        metadataLoader = new ColumnMetadataLoader(settings, dispatcher, settings.getSampleSize());

        boolean encodeAll = MongoSqlUtils.hasAnyTextArg(queryInfo, MongoSqlUtils.CONTENT_TYPES);
        if (!encodeAll && MongoSqlUtils.hasNoPrefixConflict(queryInfo)) {
            decoder = new ResponseDecoder(context, PathNode.fromColumnList(queryInfo.getColumns(), context.pathSeparator));
        } else {
            // 获取投影参数
            ProjectionSpec projectionSpec = ProjectionSpec.create(queryInfo, context);

            if (1 == queryInfo.getColumns().size()) {
                decoder = new QueryFactory(context);
            } else {
                decoder = new ColumnBoundFactory(context, projectionSpec.columns);
            }
        }

        ColumnInfo2[] colInfos = metadataLoader.load(databaseName,
                queryNode);// 采样
        if (queryInfo.getLimit() == 0) {
            return new SuccessResult(colInfos);
        }

        queryBuilder.build(queryNode);
        request.filter = queryBuilder.getFilter();// filter
        request.selector = queryBuilder.getSelector();// selector

        if (errors.length() > 0) {
            throw ErrorMessages.newError("Failed to write bson, {0}", errors.toString());
        }
        return new CursorResult(colInfos, new PagedResultSet(dispatcher, request, decoder, ordered), context);
    }
}
