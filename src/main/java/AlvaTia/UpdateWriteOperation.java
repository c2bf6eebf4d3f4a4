/*
 * Collects UPDATE statements into one BSON update command and sends it when the batch executes.
 * The first statement opens the command document with the target table name and an updates array.
 * Each statement then appends one numbered entry holding its filter, a $set of the assigned
 * columns, and the multi and upsert flags from the data source. executeBatch sends whatever the
 * writer holds through sendCommand.
 */
package AlvaTia;

final class UpdateWriteOperation extends QueryResultBase implements WriteExecutor {

    public UpdateWriteOperation(ConnectionSettings2 dataSource, MongoConnection2 session) {
        super(dataSource, session);
    }

    @Override
    public void addOperation(StatementHandle statement, ParsedStatement sql) throws Exception {
        addBatchOperation(statement, sql, null);
    }

    @Override
    public void addBatchOperation(StatementHandle statement, ParsedStatement sql, ExecuteOptions parameters) throws
            Exception {
        // Only the first statement of a batch writes the table name and runs the filter rewriter,
        // so later statements go into the first statement's command.
        if (writer == null) {
            currentName = MongoSqlUtils.resolveSchema(sql.getUpdate().getTable(), dataSource);
            writer = new BsonWriter(this);
            writer.startDocument();
            // 2, 3, 4 and 8 are the BSON type codes for string, embedded document, array and
            // boolean.
            writer.startElement("update", 2);
            writer.writeCString(sql.getUpdate().getTable().getName());
            writer.endElement();
            writer.startElement("updates", 4);
            sql.getUpdate().accept(new FilterRewriter(session, dataSource,
                    sql.getUpdate().getCriteria()));
        }

        // Each array entry is keyed by count as text, and count rises only after the entry is
        // closed.
        writer.startElement(count + "", 3);
        BulkResultBuilder.applyIdFilter(this, sql.getUpdate(), parameters);
        writer.startElement("u", 3);
        writer.startElement("$set", 3);
        for (Column column :
                sql.getUpdate().getColumns()) {
            Literal value = valueOf(column, parameters);
            // Columns with no value, such as an unbound parameter, are left out of $set instead of
            // failing.
            if (value == null) {
                continue;
            }
            // Null values are written with BSON type code 10 (null); all others take the code
            // mapped from their SQL type.
            writer.startElement(column.getName(), value.isNull() ? 10 : AbstractMetaQuery.typeCodeForSql(value.getType()));
            writer.setValue(value.asString(null));
            writer.endElement();
        }
        writer.endElement();
        writer.endElement();
        writer.startElement("multi", 8);
        // Both flags come from data-source-wide settings, so every statement in the batch carries
        // the same values.
        writer.writeCString(dataSource.multiUpdate + "");
        writer.endElement();
        writer.startElement("upsert", 8);
        writer.writeCString(dataSource.upsert + "");
        writer.endElement();

        // Closes only this statement's entry; the updates array and the command document stay open
        // for further statements.
        writer.endElement();
        ++count;
    }

    /** The value a SET column is given: its literal, or its parameter's value; null for an unbound parameter. */
    static Literal valueOf(Column column, ExecuteOptions parameters) {
        Literal value = null;
        // A non-literal assignment is treated as a named parameter and looked up by name. Without
        // parameters, as when called through addOperation, the result is null.
        if (column.getAssignment().isLiteral()) {
            value = column.getAssignment().getLiteral();
        } else if (parameters != null) {
            NamedParam param = ParameterLookup.find(parameters, ((ArgumentValue) column.getAssignment()).getName());
            if (param != null) {
                value = QueryTranslator.toValue(param.getValue());
            }
        }
        return value;
    }

    @Override
    public void executeBatch() throws Exception {
        sendCommand();
    }

}
