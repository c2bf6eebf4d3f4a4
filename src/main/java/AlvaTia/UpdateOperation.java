package AlvaTia;

/**
 * Runs INSERT INTO table [(columns)] SELECT ...: the rows of the SELECT, run as any query, are
 * inserted as documents of the table in one insert command, each value under the name of its
 * insert column (else of its select column). The result is the count of inserted documents.
 */
final class UpdateOperation extends AbstractOperation {
    public UpdateOperation(ConnectionSettings2 settings, MongoConnection2 connection, PropertyNode statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        InsertStatement insert = (InsertStatement) this.node;
        AbstractOperation query = new QueryPlanFactory(this.session, this.connection, insert.getSelectClause(), this.queryOptions, false).fetch();
        if (query == null) {
            throw ErrorMessages.newError("The SELECT of the INSERT can't be run: {0}", String.valueOf(insert.getSelectClause()));
        }
        AlterColumnRequest rows = query.getResult();
        BsonWriter command = new BsonWriter(null);
        int count = 0;
        try {
            ColumnInfo2[] columns = rows.getColumns();
            String[] names = new String[columns.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = insert.getColumns().size() > i ? insert.getColumns().get(i).getName() : columns[i].getLabel();
            }
            if (insert.getColumns().size() > 0 && insert.getColumns().size() != names.length) {
                throw ErrorMessages.newError("The INSERT names {0} columns but its SELECT gives {1}.", insert.getColumns().size(), names.length);
            }
            command.startDocument();
            command.startElement("insert", 2);
            command.writeCString(insert.getTable().getName());
            command.endElement();
            command.startElement("documents", 4);
            while (rows.next()) {
                command.startElement(String.valueOf(count++), 3);
                for (int i = 0; i < names.length; i++) {
                    writeValue(command, names[i], rows.getValue(i));
                }
                command.endElement();
            }
            command.endElement();
        } finally {
            rows.close();
        }
        if (count == 0) {
            return new SuccessResult();
        }
        if (this.config.protocolVersion.usesOpMsg()) {
            command.startElement("$db", 2);
            command.writeCString(this.collection);
            command.endElement();
        }
        command.closeElement();

        AuthRequest request = new AuthRequest(this.collection, MongoProtocol.COMMAND_COLLECTION, this.config.readPreference);
        request.limit = -1;
        request.filter = command.toByteArray();
        request.projection = AbstractCommandBuilder.EMPTY_BODY;
        String[] fields = AbstractMetaQuery.WRITE_ERROR_FIELDS;
        PagedResultSet reply = new PagedResultSet(this.connection, request, new ResponseDecoder(this.config, PathNode.fromPaths(fields, fields)));
        int inserted = 0;
        try {
            if (reply.nextRow()) {
                if (reply.getObject(4) != null) {
                    throw ErrorMessages.newError("The document {0} was not inserted: {1}", String.valueOf(reply.getObject(2)), String.valueOf(reply.getObject(4)));
                }
                Object n = reply.getObject(1);
                inserted = n == null ? 0 : (int) StringUtils.parseDouble(n.toString(), 0);
            }
        } finally {
            reply.close();
        }
        return new SuccessResult(inserted);
    }

    /** Writes name: value with the BSON type of the Java value. */
    private static void writeValue(BsonWriter writer, String name, Object value) {
        if (value == null) {
            writer.startElement(name, 10);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writer.startElement(name, 16);
            writer.writeCString(value.toString());
        } else if (value instanceof Long) {
            writer.startElement(name, 18);
            writer.writeCString(value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            writer.startElement(name, 1);
            writer.writeCString(value.toString());
        } else if (value instanceof java.math.BigDecimal) {
            writer.startElement(name, 19);
            writer.writeCString(value.toString());
        } else if (value instanceof Boolean) {
            writer.startElement(name, 8);
            writer.writeCString(value.toString());
        } else if (value instanceof java.util.Date) {
            writer.startElement(name, 9);
            writer.writeCString(String.valueOf(((java.util.Date) value).getTime()));
        } else {
            writer.startElement(name, 2);
            writer.writeCString(value.toString());
        }
        writer.endElement();
    }
}
