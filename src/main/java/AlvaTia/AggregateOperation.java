package AlvaTia;

/**
 * Runs a SELECT with aggregates, GROUP BY, HAVING, DISTINCT or ORDER BY RAND() through the
 * aggregate command that AggregatePipelineBuilder writes; the documents of its cursor are the
 * rows, one column per item of the select list.
 */
class AggregateOperation extends AbstractOperation {

    public AggregateOperation(ConnectionSettings2 session, MongoConnection2 connection, PropertyNode node,
                              ExecuteOptions queryOptions) {
        super(session, connection, node, queryOptions);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ColumnDefinition query = (ColumnDefinition) this.node;
        StringBuilder errors = new StringBuilder();
        AggregatePipelineBuilder builder = newBuilder(errors);

        ColumnInfo2[] columns = new ColumnMetadataLoader(this.session, this.connection, this.session.getDefaultCatalog())
                .getQueryColumns(this.collection, query);
        if (query.getLimitValue() == 0) {
            return new SuccessResult(columns);
        }

        builder.initFrom(query);
        CursorIterator rows = new CommandRunner(this.connection).sendMessageMapped(this.collection, builder, outputPaths(query));
        if (errors.length() > 0) {
            throw ErrorMessages.newError("Failed to write bson, {0}", errors.toString());
        }
        return new CursorQueryResult(columns, rows, 0, this.config);
    }

    /** The builder of the aggregate command. */
    protected AggregatePipelineBuilder newBuilder(StringBuilder errors) {
        return new AggregatePipelineBuilder(this.session, this.config, errors);
    }

    /**
     * The field each select item has in the pipeline's output: its alias, else its path with the
     * parts joined by "_", as the $project stage names it; DOCUMENT(*) reads the whole document.
     */
    private PathNode[] outputPaths(ColumnDefinition query) {
        ExpressionList<Column> items = query.getColumns();
        PathNode[] paths = new PathNode[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Column column = items.get(i);
            if (MongoSqlUtils.isDocumentFunction(column)) {
                // DOCUMENT(*): the whole output document.
                paths[i] = new PathNode();
                paths[i].name = "$ROOT";
                paths[i].label = column.getLabel();
                paths[i].index = i;
                continue;
            }
            String name = column.hasAlias() ? column.getAlias()
                    : PathNode.join(PathNode.fromPaths(new String[] { column.getName() }, new String[] { column.getName() }, ",", this.config.pathSeparator), "_");
            paths[i] = PathNode.parseEach(new String[] { name }, new String[] { column.getLabel() })[0];
            paths[i].index = i;
            PathNode.firstLeaf(paths[i]).index = i;
        }
        return paths;
    }
}
