/*
 * Inserts the document of a ModifyCommand and returns a one-row cursor holding its _id. execute
 * finds the _id column or, when config.generateId is set, adds one with a fresh ObjectId. It
 * builds the insert body through InsertDocumentsRequest, sends it as an AuthRequest through a
 * PagedResultSet and reads one reply row. A non-empty value in column 2 of that row is reported as
 * an error; otherwise the result row may also be recorded with the session's ProfileTracker.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts a document and returns its _id.
 */
final class IdIndexCreator extends AbstractOperation {
    /**
     * Result layout with a single _id column; execute appends the returned row to its rows list.
     */
    private final ResultHolder indexSpec = new ResultHolder(new ColumnInfo2[] {
            new ColumnInfo2(0, new ColumnInfo2("_id", 12, 2000))});
    private static ColumnInfo2 idField = null;
    private static Reference idFieldRef = null;

    static {
        List storage = new ArrayList();
        storage.add("SystemDataType");
        storage.add("bson:ObjectId");
        storage.add("__SOURCE_BSON_TYPE_NAME");
        storage.add("bson:ObjectId");
        // Built once for the class; idFieldRef, which wraps it, is attached to every generated _id
        // column.
        idField = new ColumnInfo2(0, null, null, null, "_id", 12, 0,
                2000, 0, 0, false, false, false, false, false, false,
                false, null, null, storage);
        idFieldRef = new Reference(idField);
    }

    public IdIndexCreator(final ConnectionSettings2 session, final MongoConnection2 connection,
                          final PropertyNode node, final ExecuteOptions mechanism) {
        super(session, connection, node, mechanism);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        // Scan document fields for '_id'.
        Column element = null;
        boolean isUnique = false;
        // Name matching ignores case and stops at the first _id column.
        for (Column expr : ((ModifyCommand) node).getColumns()) {
            if (StringUtils.equalsIgnoreCase("_id", expr.getName())) {
                isUnique = true;
                element = expr;
                break;
            }
        }

        // Generate an ObjectId for the _id field if currently not there.
        if (!isUnique && this.config.generateId) {
            String objectId = MongoSqlUtils.generateObjectId();
            element = new ColumnReference("_id", new ArgumentValue(
                    new Literal(ValueType.STRING, objectId)));
            // The generated column is added to the command itself, so the insert body built below
            // includes it.
            element.setReference(idFieldRef);
            ((ModifyCommand) node).getColumns().add(element);
        }

        // Build insert command.
        StringBuilder exception = new StringBuilder();
        InsertDocumentsRequest commandBuilder = new InsertDocumentsRequest(this.session, this.config, new ValueMapper[0], exception);
        commandBuilder.initFrom(node);

        // Execute request.
        AuthRequest request = new AuthRequest(this.collection, MongoProtocol.COMMAND_COLLECTION, this.config.readPreference);

        // No limit.
        request.limit = -1;

        request.filter = commandBuilder.getBody();
        request.projection = commandBuilder.getFallbackBody();

        // Checked only after both bodies are built, so any text the builder put into the buffer
        // aborts the command before it is sent.
        if (exception.length() > 0)
            throw ErrorMessages.newError("Failed to write bson, {0}", exception.toString());

        // Prepare the result row with the _id value.
        ValueMapper properties = ProfileFactory.create();
        // element stays null when the document has no _id and generation is off, and the row then
        // carries no _id value.
        if (element != null)
            properties.setValue("_id", element.getAssignment().getValue().asString(""));
        this.indexSpec.rows.add(properties);
        ResponseDecoder decoder = new ResponseDecoder(this.config, PathNode.fromPaths(AbstractMetaQuery.WRITE_ERROR_FIELDS, AbstractMetaQuery.WRITE_ERROR_FIELDS));
        PagedResultSet reply = new PagedResultSet(this.connection, request, decoder);

        String indexName;
        String statusCode;
        String statusMessage;
        try {
            reply.nextRow();
            // The null test matters: concatenating null with "" gives the string "null", which is
            // non-empty and would be treated as an error; columns 3 and 4 can become "null" this
            // way.
            indexName = reply.getObject(2) == null ? null : reply.getObject(2) + "";
            statusCode = reply.getObject(3) + "";
            statusMessage = reply.getObject(4) + "";
        } finally {
            reply.close();
        }

        // If the command failed then throw an RSB exception.
        if (!StringUtils.isEmpty(indexName))
            throw ErrorMessages.newError("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".", indexName, statusCode, statusMessage);

        // Save infos on profile if needed.
        if (this.session instanceof Connection2) {
            ProfileTracker tracker = ((Connection2) this.session).getProfileTracker();
            tracker.record(this.queryOptions, tracker.getProfile(), this.indexSpec.rows,
                    this.indexSpec.rows.size());
        }
        return new RowCursor(this.indexSpec);
    }
}
