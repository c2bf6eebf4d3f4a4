package AlvaTia;

import java.sql.Types;

/**
 * Runs EXPLAIN SELECT ...: sends MongoDB's explain command around the command the SELECT runs as (the
 * aggregate of AggregatePipelineBuilder where the SELECT runs as an aggregate, else the find of
 * FindCommandBuilder). The rows are the fields of the server's reply: each field's name and its value as
 * JSON. A reply with ok 0 fails with the server's error.
 */
final class ExplainOperation extends AbstractOperation {
    public ExplainOperation(ConnectionSettings2 settings, MongoConnection2 connection, ExplainStatement statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ColumnDefinition select = ((ExplainStatement) this.node).getExplained();
        if (select.isWildcard()) {
            // * stands for the table's columns, as when the SELECT runs
            new StarColumnExpander(ConfigParser.getTableDefinition(this.session, null, this.collection, select.getTable().getName())).expand(new ParsedStatement(select));
        }
        // The operation the SELECT would run as, chosen (and its columns bound) as for the SELECT itself.
        AbstractOperation run = new QueryPlanFactory(this.session, this.connection, select, this.queryOptions, false).fetch();
        final AbstractCommandBuilder explained = run instanceof AggregateOperation || run instanceof SelectOperation
                ? new AggregatePipelineBuilder(this.session, this.config, new StringBuilder())
                : new FindCommandBuilder(this.session, this.config);
        explained.initFrom(select);
        AbstractCommandBuilder explain = new AbstractCommandBuilder(this.session, this.config, new StringBuilder()) {
            @Override
            protected byte[] getBody() throws Exception {
                byte[] command = explained.getBody();
                BsonWriter buf = new BsonWriter(this);
                buf.startDocument();
                buf.startElement("explain", 3);
                // the elements of the explained command, without its length and its end byte
                buf.write(command, 4, command.length - 5);
                buf.endElement();
                writeDatabase(buf);
                buf.closeElement();
                return buf.toByteArray();
            }
        };
        explain.initFrom(select);
        QueryResult reply = new CommandRunner(this.connection).sendMessage(this.collection, explain);
        ResultHolder result = new ResultHolder(new ColumnInfo2[] { new ColumnInfo2("Name", Types.VARCHAR, 255),
                new ColumnInfo2("Value", Types.LONGVARCHAR, Integer.MAX_VALUE) });
        for (DocumentBuilder field : reply.getDocuments().get(0).getChildren()) {
            ValueMapper row = ProfileFactory.create();
            row.setValue("Name", field.name);
            row.setValue("Value", BsonUtil.elementToString(field, this.config));
            result.rows.add(row);
        }
        return new RowCursor(result);
    }
}
