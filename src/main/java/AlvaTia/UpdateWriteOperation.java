package AlvaTia;

final class UpdateWriteOperation extends QueryResultBase implements WriteExecutor {

    private static final PathNode idProjection = PathNode.fromPaths(AbstractMetaQuery.defaultPaths,
            AbstractMetaQuery.defaultPaths);

    public UpdateWriteOperation(ConnectionSettings2 dataSource, MongoConnection2 session) {
        super(dataSource, session);
    }

    @Override
    public void addBatch(StatementHandle statement, ParsedStatement sql) throws Exception {
        addBatch(statement, sql, null);
    }

    @Override
    public void addBatch(StatementHandle statement, ParsedStatement sql, ExecuteOptions parameters) throws
            Exception {
        if (writer == null) {
            currentName = MongoSqlUtils.getDatabaseName(sql.getUpdate().getTable(), dataSource);
            writer = new BsonWriter(null);
            writer.startDocument();
            writer.startElement("update", 2);
            writer.writeCString(sql.getUpdate().getTable().getName());
            writer.endElement();
            writer.startElement("updates", 4);
            sql.getUpdate().accept(new CriteriaBinder(session, dataSource.schemaInfo,
                    sql.getUpdate().getCriteria()));
        }

        writer.startElement(count + "", 3);
        applyIdFilter(sql.getUpdate(), parameters);
        writer.startElement("u", 3);
        writer.startElement("$set", 3);
        for (Column column :
                sql.getUpdate().getColumns()) {
            int type = QueryTranslator.lookupDataType(session, currentName,
                    sql.getUpdate().getTable().getName(), column.getName(), column.getSpec().getDataType().getCode());
            Literal value = null;
            if (column.getValue().isLiteral()) {
                value = column.getValue().getLiteral();
            } else if (parameters != null) {
                NamedParam param = ParameterLookup.find(parameters, ((ArgumentValue) column.getValue()).getParameterName());
                if (param != null && param.getValue() != null) {
                    value = new Literal(ValueType.STRING, param.getValue().toString());
                }
            }
            if (value == null) {
                continue;
            }
            QueryTranslator.writeValueCondition(column.getName(), value, type, false, writer);
        }
        writer.endElement();
        writer.endElement();
        writer.startElement("multi", 8);
        writer.writeCString(dataSource.multiUpdate + "");
        writer.endElement();
        writer.startElement("upsert", 8);
        writer.writeCString(dataSource.upsert + "");
        writer.endElement();

        writer.endElement();
        ++count;
    }

    @Override
    public int[] executeBatch() throws Exception {
        try {
            parent.verifyDatabase(currentName);
        } catch (DriverException e) {
            throw ErrorFactory2.wrapDriverError(e, new DriverMessage(ErrorCategory.DATA_SOURCE,
                    0, ErrorMessages.format("The database '{0}' doesn't exist.",
                            new Object[] {currentName})));
        }

        writer.endElement();
        writer.closeElement();

        AuthRequest req = new AuthRequest(currentName, MongoProtocol.COMMAND_COLLECTION,
                dataSource.requestOptions);
        req.limit = -1;
        req.body = writer;
        req.payload = new byte[0];

        ResponseDecoder resultSet = new ResponseDecoder(dataSource, idProjection);
        PagedResultSet cursor = new PagedResultSet(parent, req,
                resultSet);
        cursor.nextRow();
        cursor.close();

        columnIndexes = new int[count];
        errors = new Exception[count];
        BulkResultBuilder.fillErrors(columnIndexes, errors, null);
        return columnIndexes;
    }

}
