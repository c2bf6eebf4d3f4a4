package AlvaTia;

final class QueryPlanBuilder extends AbstractOperation {
    /**
     * Creates a new command processor.
     *
     * @param session    the database session.
     * @param connection the connection to MongoDB.
     * @param node       the query tree node returned by the parser.
     */
    public QueryPlanBuilder(final ConnectionSettings2 session, final MongoConnection2 connection,
                            final PropertyNode node) {
        super(session, connection, node, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        if (this.config.useAggregation || this.config.aggregationOptions.isEnabled())
            return this.buildPipeline();
        return this.buildBsonPipeline();
    }

    private AlterColumnRequest buildPipeline() throws Exception {

        // Create a query builder for the command.

        this.commandBuilder = new FindCommandBuilder(this.session, this.config);
        QueryBuilder queryBuilder = new QueryBuilder(null);
        queryBuilder.setSource(node.getSource());
        queryBuilder.setColumns(new ExpressionList<Column>());
        queryBuilder.setFilter(this.node.getFilter());
        queryBuilder.setSort(((QueryBuilder) node).getSort());
        queryBuilder.setRange(((QueryBuilder) node).getRange());
        this.commandBuilder.initFrom(queryBuilder);

        // Load the metadata for the query.
        this.columnLoader = new ColumnMetadataLoader(this.session, this.connection, this.session.getSchema());
        ColumnInfo2[] columns = this.columnLoader.loadColumns(this.collection, this.node);
        PathNode[] paths = this.buildColumns(this.node, this.config);

        // Execute the query.
        return new CursorQueryResult(columns,
                new CursorIterator(
                        new CursorFetcher(
                                this.connection,
                                new CommandRunner(this.connection).queryDocument(
                                        this.collection,
                                        MongoProtocol.COMMAND_COLLECTION,
                                        0,
                                        -1,
                                        this.commandBuilder.getCommand())),
                        paths),
                0,
                this.config);
    }

    private AlterColumnRequest buildBsonPipeline() throws Exception {
        // Create the query builder.
        ColumnDefinition query = (ColumnDefinition) this.node;
        StringBuilder exception = new StringBuilder();
        this.commandBuilder = new SelectQueryBuilder(this.session, this.config, exception);

        // Create the request describing the query.
        this.authRequest = new AuthRequest(this.collection, this.queryOptions.getCollectionName(), this.config.requestTimeout, this.config.batchSize);

        // Initialize all query options.
        if (query.getLimit() != -1)
            this.authRequest.limit = query.getLimit();
        if (query.getOffset() != -1) {
            this.authRequest.skip = query.getOffset();
        }

        // Load the metadata for the query, and prepare the query factory.
        this.columnLoader = new ColumnMetadataLoader(this.session, this.connection, this.session.getSchema());
        ProjectionSpec projection = ProjectionSpec.create(query, this.config);

        if (1 == query.getColumns().size())
            this.queryFactory = new QueryFactory(this.config);
        else
            this.queryFactory = new ColumnBoundFactory(this.config, projection.columns);

        ColumnInfo2[] columns = this.columnLoader.loadColumns(this.collection, this.node);

        // Handle empty reply early.
        if (query.getLimit() == 0)
            return new SuccessResult(columns);

        // Prepare query paths.
        this.commandBuilder.initFrom(this.node);
        this.authRequest.command = this.commandBuilder.getCommand();
        this.authRequest.documents = this.commandBuilder.getDocuments();

        if (exception.length() > 0)
            throw ErrorMessages.newError("Failed to write bson, {0}", exception.toString());

        // Execute find query.
        return new FindQueryResult(columns, new PagedResultSet(this.connection, this.authRequest, this.queryFactory, false), this.config);
    }


    /**
     * Creates an array with column IDs for the cursor's aggregate query operation.
     *
     * @param node   the query node with column information.
     * @param schema the meta information for all nested properties.
     * @return a column ID array used to map the BSON document to the table.
     */
    private PathNode[] buildColumns(final PropertyNode node, final ConnectionConfig schema) {
        ExpressionList e = node.getColumns();
        PathNode[] paths = new PathNode[e.size()];
        for (int i = 0; i < e.size(); i++) {
            Object column = null;
            Column expression = (Column) e.get(i);
            if (expression instanceof FunctionCall && StringUtils.equalsIgnoreCase("DOCUMENT", expression.getName())) {
                column = new PathNode();
                ((PathNode) column).path = "$ROOT";
                ((PathNode) column).alias = expression.getAlias();
            } else
                column = PathNode.fromPaths(new String[] { expression.getName() }, new String[] { expression.getAlias() }, ",", schema.flattenPaths);

            ((PathNode) column).index = i;
            paths[i] = (PathNode) column;
        }
        return paths;
    }
}
