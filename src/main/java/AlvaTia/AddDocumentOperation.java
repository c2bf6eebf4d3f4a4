package AlvaTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AddDocument procedure (collection, document): inserts the JSON document into the collection
 * as written (shell JSON is read by JsonParser) and answers one row, success = true.
 */
final class AddDocumentOperation extends AbstractOperation {

    public AddDocumentOperation(ConnectionSettings2 session, MongoConnection2 connection, PropertyNode call, ExecuteOptions options) {
        super(session, connection, call, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        String collectionName = input(this.node, this.queryOptions, 0, "collection");
        String json = input(this.node, this.queryOptions, 1, "document");
        TableIdentifier table = TableIdentifier.parse(collectionName);
        String database = table.getSchema() != null ? table.getSchema() : this.config.database;
        if (StringUtils.isNullOrEmpty(database)) {
            throw ErrorMessages.newError("The Database can't be empty.");
        }
        DocumentBuilder document = DocumentBuilder.parse(json);
        if (document.type != 3) {
            throw ErrorMessages.newError("Unable to parse the json input, {0}, {1}.", json, "a document is expected");
        }
        document.name = "0";

        BsonWriter command = new BsonWriter(null);
        command.startDocument();
        command.startElement("insert", 2);
        command.setValue(table.getName());
        command.endElement();
        command.startElement("documents", 4);
        QueryTranslator.writeNode(document, command);
        command.endElement();
        command.startElement("ordered", 8);
        command.setValue("true");
        command.endElement();
        NativeCommand.writeDatabase(this.connection, command, database);
        command.closeElement();
        NativeCommand.run(this.connection, database, command.toByteArray());

        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[] {"true"});
        return new DocumentRows(new ColumnInfo2[] {new ColumnInfo2(0, new ColumnInfo2("success", 12, 2000))}, rows);
    }

    /**
     * The text of the call's index-th input (a parameter's value bound on it or given in options); with a name, a missing (null) value fails naming it.
     */
    static String input(PropertyNode call, ExecuteOptions options, int index, String name) throws DriverException {
        ExpressionList<ArgumentValue> arguments = call.getArguments();
        ProcedureCall.bind(call, options);
        Literal value = index < arguments.size() ? arguments.get(index).getValue() : null;
        String text = value == null || value.isNull() ? null : value.asString(null);
        if (text == null && name != null) {
            throw ErrorMessages.newError("The required input {0} is missing.", name);
        }
        return text;
    }
}
