package AlvaTia;

/**
 * Chooses the operation for a statement that runs as a chain of stages: a shell command of
 * several calls (db.c.find(...).limit(...)), which the operation dispatcher sends as a native
 * query, or a SELECT on a child table of a collection (collection.array, named by the table's
 * descriptor), which reads the parent collection and gives one row per element of the array.
 */
final class PipelineCommandHandler implements ResultSupplier {
    private final ConnectionSettings2 settings;
    private final MongoConnection2 connection;
    private final Object statement;
    private final ExecuteOptions options;

    public PipelineCommandHandler(ConnectionSettings2 settings, MongoConnection2 connection, Object statement,
                                  ExecuteOptions options) {
        this.settings = settings;
        this.connection = connection;
        this.statement = statement;
        this.options = options;
    }

    @Override
    public AbstractOperation fetch() throws Exception {
        if (this.statement instanceof ColumnDefinition) {
            ColumnDefinition select = (ColumnDefinition) this.statement;
            TableDescriptor descriptor = TableDescriptor.forTable(select.getTable(), this.settings);
            if (descriptor != null) {
                return childTableSelect(this.settings, this.connection, select, this.options, descriptor);
            }
        }
        return new QueryPlanFactory(this.settings, this.connection, this.statement, this.options, false).fetch();
    }

    /** SELECT on a child table: with clauses or aggregates, the parent's aggregate; otherwise the read of the parents' arrays. */
    static AbstractOperation childTableSelect(ConnectionSettings2 settings, MongoConnection2 connection, ColumnDefinition select,
                                              ExecuteOptions options, TableDescriptor descriptor) {
        if (select.getWhereClause() != null || !select.getOrderBy().isEmpty() || !select.getGroupBy().isEmpty()
                || select.isDistinct() || select.getLimitValue() >= 0 || select.getOffsetValue() > 0
                || MongoSqlUtils.callsAnyFunction(select, MongoSqlUtils.AGGREGATE_FUNCTIONS)) {
            return new ChildTableAggregate(settings, connection, select, options, descriptor);
        }
        return new ChildTableQuery(settings, connection, select, options, descriptor);
    }

    /**
     * Where a child table's column stands in an element of the array: "" for the column of an array
     * of values, which is named after the array and holds the element itself; else "." and its path.
     */
    static String elementField(String arrayPath, String column, ConnectionConfig config) {
        String path = PathNode.join(PathNode.fromPaths(new String[] { column }, new String[] { column }, ",", config.pathSeparator), ".");
        return arrayPath.equals(path) || arrayPath.endsWith("." + path) ? "" : "." + path;
    }

    /**
     * SELECT on a child table: a find on the parent collection for its _id and the array, whose
     * elements the cursor reply turns into rows (the parent's _id repeated, the element's value or
     * fields, and its position in the array).
     */
    private static final class ChildTableQuery extends AbstractOperation {
        private final TableDescriptor descriptor;

        ChildTableQuery(ConnectionSettings2 settings, MongoConnection2 connection, ColumnDefinition select,
                        ExecuteOptions options, TableDescriptor descriptor) {
            super(settings, connection, select, options);
            this.descriptor = descriptor;
        }

        @Override
        protected AlterColumnRequest execute() throws Exception {
            ColumnDefinition select = (ColumnDefinition) this.node;
            ColumnInfo2[] columns = new ColumnMetadataLoader(this.session, this.connection, this.session.getDefaultCatalog())
                    .getQueryColumns(this.collection, select);
            String arrayPath = this.descriptor.getQualifiedName();

            // The parent's columns (its _id) are read from the document, the others from each element.
            java.util.ArrayList<PathNode> parentPaths = new java.util.ArrayList<PathNode>();
            java.util.ArrayList<PathNode> elementPaths = new java.util.ArrayList<PathNode>();
            for (int i = 0; i < columns.length; i++) {
                String name = columns[i].getName();
                PathNode path = PathNode.fromPaths(new String[] { name }, new String[] { name }, ",", this.config.pathSeparator);
                path.index = i;
                if ("_id".equals(name)) {
                    parentPaths.add(path);
                } else {
                    elementPaths.add(path);
                }
            }

            ColumnDefinition parentQuery = new ColumnDefinition(null);
            parentQuery.setTable(new TableIdentifier(null, this.collection, this.descriptor.name));
            ExpressionList<Column> fields = new ExpressionList<Column>();
            fields.add(new ColumnReference("_id"));
            fields.add(new ColumnReference(arrayPath));
            parentQuery.setColumns(fields);
            FindCommandBuilder find = new FindCommandBuilder(this.session, this.config);
            find.initFrom(parentQuery);
            CursorFetcher fetcher = new CursorFetcher(this.connection, new CommandRunner(this.connection)
                    .queryBytes(this.collection, MongoProtocol.COMMAND_COLLECTION, 0, -1, find.getBody()));
            return new ElementRows(columns, fetcher, parentPaths.toArray(new PathNode[0]),
                    PathNode.fromPaths(new String[] { arrayPath }, new String[] { arrayPath }, ",", this.config.pathSeparator),
                    elementPaths.toArray(new PathNode[0]));
        }
    }

    /**
     * SELECT with clauses or aggregates on a child table: the aggregate of the parent collection, whose
     * first stages unwind the array into a document per element (the parent's _id, the element's
     * columns, and its position from 1 as the index column); the statement's own stages follow.
     */
    private static final class ChildTableAggregate extends AggregateOperation {
        private final TableDescriptor descriptor;

        ChildTableAggregate(ConnectionSettings2 settings, MongoConnection2 connection, ColumnDefinition select,
                            ExecuteOptions options, TableDescriptor descriptor) {
            super(settings, connection, select, options);
            this.descriptor = descriptor;
        }

        @Override
        protected AggregatePipelineBuilder newBuilder(StringBuilder errors) {
            final String arrayPath = this.descriptor.getQualifiedName();
            final String index = this.config.indexColumnName;
            return new AggregatePipelineBuilder(this.session, this.config, errors) {
                @Override
                protected String getCollectionName() {
                    return descriptor.name;
                }

                @Override
                protected int appendSourceStages(BsonWriter builder, int i) throws Exception {
                    builder.startElement(++i + "", 3);
                    builder.startElement("$unwind", 3);
                    QueryTranslator.writeIdOrEquals(builder, "path", "$" + arrayPath);
                    QueryTranslator.writeIdOrEquals(builder, "includeArrayIndex", index);
                    builder.endElement();
                    builder.endElement();
                    builder.startElement(++i + "", 3);
                    builder.startElement("$project", 3);
                    ColumnInfo2[] columns = operation.getColumns(null, MongoSqlUtils.resolveSchema(session, config), session.getName());
                    for (int j = 0; columns != null && j < columns.length; j++) {
                        String name = columns[j].getName();
                        if (StringUtils.equalsIgnoreCase("_id", name) || StringUtils.equalsIgnoreCase(index, name)
                                || StringUtils.equalsIgnoreCase(config.parentIdColumn, name) || StringUtils.equalsIgnoreCase(config.parentIdName, name)) {
                            continue;
                        }
                        String path = PathNode.join(PathNode.fromPaths(new String[] { name }, new String[] { name }, ",", config.pathSeparator), ".");
                        QueryTranslator.writeIdOrEquals(builder, path, "$" + arrayPath + elementField(arrayPath, name, config));
                    }
                    builder.startElement(index, 3);
                    builder.startElement("$add", 4);
                    QueryTranslator.writeIdOrEquals(builder, "0", "$" + index);
                    builder.startElement("1", 16);
                    builder.writeCString("1");
                    builder.endElement();
                    builder.endElement();
                    builder.endElement();
                    builder.endElement();
                    builder.endElement();
                    return i;
                }
            };
        }
    }

    /** The rows of the array elements of the parent documents, batch by batch. */
    private static final class ElementRows implements AlterColumnRequest {
        private final ColumnInfo2[] columns;
        private final CursorFetcher fetcher;
        private final PathNode[] parentPaths;
        private final PathNode arrayPath;
        private final PathNode[] elementPaths;
        private final InMemoryRowBuffer rows = new InMemoryRowBuffer();
        private int rowIndex = -1;

        ElementRows(ColumnInfo2[] columns, CursorFetcher fetcher, PathNode[] parentPaths, PathNode arrayPath,
                    PathNode[] elementPaths) {
            this.columns = columns;
            this.fetcher = fetcher;
            this.parentPaths = parentPaths;
            this.arrayPath = arrayPath;
            this.elementPaths = elementPaths;
        }

        @Override
        public boolean next() throws Exception {
            while (this.rowIndex + 1 >= this.rows.getRowCount()) {
                this.rows.clear();
                this.rowIndex = -1;
                if (!this.fetcher.fetchNext()) {
                    return false;
                }
                this.fetcher.readValues(this.rows, this.parentPaths, this.arrayPath, this.elementPaths);
            }
            this.rowIndex++;
            return true;
        }

        @Override
        public ColumnInfo2[] getColumns() throws Exception {
            return this.columns;
        }

        @Override
        public Object getValue(int column, int sqlType) throws Exception {
            return ReadLevel.DEFAULT.convert(this.rows.getRow(this.rowIndex)[column], sqlType, 255);
        }

        @Override
        public int getColumnCount() {
            return this.columns.length;
        }
    }
}
