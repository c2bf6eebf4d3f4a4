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
        if (this.config.useAggregation || this.config.useFindApi)
            return this.buildPipeline();
        return this.buildBsonPipeline();
    }

    private AlterColumnRequest buildPipeline() throws Exception {

        // Create a query builder for the command.

        FindCommandBuilder commandBuilder = new FindCommandBuilder(this.session, this.config);
        ColumnDefinition queryBuilder = (ColumnDefinition) this.node.clone();
        queryBuilder.setColumns(new ExpressionList<Column>());
        commandBuilder.initFrom(queryBuilder);

        // Load the metadata for the query.
        ColumnMetadataLoader columnLoader = new ColumnMetadataLoader(this.session, this.connection, this.session.getDefaultCatalog());
        ColumnInfo2[] columns = columnLoader.getQueryColumns(this.collection, this.node);
        PathNode[] paths = this.buildColumns(this.node, this.config);

        // Execute the query.
        return new CursorQueryResult(columns,
                new CursorIterator(
                        new CursorFetcher(
                                this.connection,
                                new CommandRunner(this.connection).queryBytes(
                                        this.collection,
                                        MongoProtocol.COMMAND_COLLECTION,
                                        0,
                                        -1,
                                        commandBuilder.getBody())),
                        paths),
                0,
                this.config);
    }

    private AlterColumnRequest buildBsonPipeline() throws Exception {
        // Create the query builder.
        ColumnDefinition query = (ColumnDefinition) this.node;
        StringBuilder exception = new StringBuilder();
        SelectQueryBuilder commandBuilder = new SelectQueryBuilder(this.session, this.config, exception);

        // Create the request describing the query.
        AuthRequest authRequest = new AuthRequest(this.collection, query.getTable().getName(), this.config.readPreference);

        // Initialize all query options.
        if (query.getLimitValue() != -1)
            authRequest.limit = query.getLimitValue();
        if (query.getOffsetValue() != -1) {
            authRequest.skip = query.getOffsetValue();
        }

        // Load the metadata for the query, and prepare the query factory.
        ColumnMetadataLoader columnLoader = new ColumnMetadataLoader(this.session, this.connection, this.session.getDefaultCatalog());
        ProjectionSpec projection = ProjectionSpec.create(query, this.config);

        RowWriterFactory queryFactory;
        if (1 == query.getColumns().size())
            queryFactory = new QueryFactory(this.config);
        else
            queryFactory = new ColumnBoundFactory(this.config, projection.columns);

        ColumnInfo2[] columns = columnLoader.getQueryColumns(this.collection, this.node);

        // Handle empty reply early.
        if (query.getLimitValue() == 0)
            return new SuccessResult(columns);

        // Prepare query paths.
        commandBuilder.initFrom(this.node);
        authRequest.filter = commandBuilder.getBody();
        authRequest.projection = commandBuilder.getFallbackBody();

        if (exception.length() > 0)
            throw ErrorMessages.newError("Failed to write bson, {0}", exception.toString());

        // Execute find query.
        return new CursorResult(columns, new PagedResultSet(this.connection, authRequest, queryFactory, false), this.config);
    }


    /**
     * Creates an array with column IDs for the cursor's aggregate query operation.
     *
     * @param node   the query node with column information.
     * @param schema the meta information for all nested properties.
     * @return a column ID array used to map the BSON document to the table.
     */
    private PathNode[] buildColumns(final PropertyNode node, final ConnectionConfig schema) {
        ExpressionList e = ((ColumnDefinition) node).getColumns();
        PathNode[] paths = new PathNode[e.size()];
        for (int i = 0; i < e.size(); i++) {
            Object column = null;
            Column expression = (Column) e.get(i);
            if (expression instanceof FunctionCall && StringUtils.equalsIgnoreCase("DOCUMENT", expression.getName())) {
                column = new PathNode();
                ((PathNode) column).name = "$ROOT";
                ((PathNode) column).label = expression.getAlias();
            } else
                column = PathNode.fromPaths(new String[] { expression.getName() }, new String[] { expression.getAlias() }, ",", schema.pathSeparator);

            ((PathNode) column).index = i;
            paths[i] = (PathNode) column;
        }
        return paths;
    }
}
