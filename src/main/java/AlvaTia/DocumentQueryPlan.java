package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a native query: a shell command read with QueryPassthrough (db.collection.find([filter[,
 * projection]]) followed by any of .sort(document), .skip(n) and .limit(n); findOne(...);
 * aggregate([stages]), which runs as the aggregate command) or a
 * JSON query (ProjectionExpression, as GetDocument gives). JsonFindQuery writes the find command
 * (or, for servers without it, the $query of an OP_QUERY); the projection, sort, skip and limit
 * go with it. The rows are the documents read (DocumentRows), with the columns the projection
 * keeps.
 */
final class DocumentQueryPlan extends AbstractOperation {
    private final NameList source;

    public DocumentQueryPlan(ConnectionSettings2 session, MongoConnection2 connection, NameList source) {
        super(session, connection, null, null);
        this.source = source;
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ProjectionExpression query;
        String sort = null;
        int skip = 0;
        int limit = -1;
        if (this.source instanceof ProjectionExpression) {
            query = (ProjectionExpression) this.source;
        } else if (this.source instanceof ShellCommandParser.ShellCommand) {
            List<ShellCommandParser.Stage> stages = ((ShellCommandParser.ShellCommand) this.source).getStages();
            ShellCommandParser.Stage first = stages.get(0);
            if (StringUtils.equalsIgnoreCase("aggregate", first.getMethod()) && stages.size() == 1) {
                return aggregate(this.source.getNames().get(0), first.getArguments());
            }
            if (!StringUtils.equalsIgnoreCase("find", first.getMethod()) && !StringUtils.equalsIgnoreCase("findOne", first.getMethod())) {
                throw ErrorMessages.newError("Only db.collection.find(...) and db.collection.aggregate([...]) queries are supported when QueryPassthrough=true.");
            }
            if (StringUtils.equalsIgnoreCase("findOne", first.getMethod())) {
                limit = 1;
            }
            query = new ProjectionExpression(this.source.getNames(), first.getArguments(), true);
            for (int i = 1; i < stages.size(); i++) {
                ShellCommandParser.Stage stage = stages.get(i);
                if (StringUtils.equalsIgnoreCase("sort", stage.getMethod())) {
                    sort = stage.getArguments();
                } else if (StringUtils.equalsIgnoreCase("limit", stage.getMethod())) {
                    int n = number(stage);
                    limit = n == 0 ? limit : Math.abs(n);
                } else if (StringUtils.equalsIgnoreCase("skip", stage.getMethod())) {
                    skip = number(stage);
                } else {
                    throw ErrorMessages.newError("The method {0} is not supported when QueryPassthrough=true.", stage.getMethod());
                }
            }
        } else {
            throw ErrorMessages.newError("The native query is not supported.");
        }
        String database = this.collection;
        if (StringUtils.isNullOrEmpty(database)) {
            throw ErrorMessages.newError("The Database can't be empty.");
        }
        String collectionName = query.getNames().get(0);
        JsonFindQuery command = new JsonFindQuery(this.session, this.config, (message, level) -> this.connection.logMessage(message, level), query);
        byte[] body = command.getBody();
        if (body.length <= AbstractCommandBuilder.EMPTY_BODY.length) {
            throw ErrorMessages.newError("Unable to parse the json input, {0}.", query.getStartMarker());
        }
        byte[] fields = command.getFallbackBody();
        boolean findCommand = this.config.protocolVersion.supportsFindCommand();
        BsonWriter options = new BsonWriter(null);
        options.startDocument();
        if (findCommand) {
            if (fields.length > AbstractCommandBuilder.EMPTY_BODY.length) {
                options.startElement("projection", 3);
                new DocumentEncoder(options).write(DocumentBuilder.parse(query.getProjectionText()));
                options.endElement();
            }
            if (skip > 0) {
                options.startElement("skip", 18);
                options.setValue(Long.valueOf(skip));
                options.endElement();
            }
            if (limit > 0) {
                options.startElement("limit", 18);
                options.setValue(Long.valueOf(limit));
                options.endElement();
            }
        }
        if (!StringUtils.isNullOrEmpty(sort)) {
            options.startElement(findCommand ? "sort" : "$orderby", 3);
            new DocumentEncoder(options).write(DocumentBuilder.parse(sort.trim()));
            options.endElement();
        }
        options.closeElement();
        body = NativeCommand.append(body, options.toByteArray());

        List<DocumentBuilder> documents;
        if (findCommand) {
            DocumentBuilder reply = NativeCommand.run(this.connection, database, body);
            documents = NativeCommand.readCursor(this.connection, database, collectionName, reply, limit);
        } else {
            List<DocumentBuilder> all = NativeCommand.query(this.connection, database, collectionName, body, fields);
            documents = new ArrayList<DocumentBuilder>();
            for (int i = skip; i < all.size() && (limit < 0 || documents.size() < limit); i++) {
                documents.add(all.get(i));
            }
        }
        return DocumentRows.of(documents, query.parseFields(), this.config);
    }

    /** Runs db.collection.aggregate([stages]): the aggregate command, its cursor's documents as rows. */
    private AlterColumnRequest aggregate(String collectionName, String arguments) throws Exception {
        DocumentBuilder pipeline = DocumentBuilder.parse(arguments);
        int stage = 0;
        while (stage < pipeline.childCount() && pipeline.getChild(stage).type == 3) {
            stage++;
        }
        if (pipeline.type != 4 || stage < pipeline.childCount()) {
            throw ErrorMessages.newError("The pipeline document is invalid format.");
        }
        BsonWriter command = new BsonWriter(null);
        command.startDocument();
        command.startElement("aggregate", 2);
        command.setValue(collectionName);
        command.endElement();
        command.startElement("pipeline", 4);
        new DocumentEncoder(command).write(pipeline);
        command.endElement();
        command.startElement("cursor", 3);
        command.endElement();
        NativeCommand.writeDatabase(this.connection, command, this.collection);
        command.closeElement();
        DocumentBuilder reply = NativeCommand.run(this.connection, this.collection, command.toByteArray());
        return DocumentRows.of(NativeCommand.readCursor(this.connection, this.collection, collectionName, reply, -1), null, this.config);
    }

    private static int number(ShellCommandParser.Stage stage) throws DriverException {
        try {
            return Integer.parseInt(stage.getArguments().trim());
        } catch (NumberFormatException e) {
            throw ErrorMessages.newError("{0} takes a number: {1}.", stage.getMethod(), stage.getArguments());
        }
    }
}
