package AlvaTia;

import java.util.Arrays;

/**
 * The GetDocument procedure (collection, query, projection): the documents of the collection that
 * the JSON query selects, with the fields the JSON projection keeps.
 */
final class GetDocumentOperation extends AbstractOperation {

    public GetDocumentOperation(ConnectionSettings2 session, MongoConnection2 connection, PropertyNode call, ExecuteOptions options) {
        super(session, connection, call, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        String collectionName = AddDocumentOperation.input(this.node, this.queryOptions, 0, "collection");
        String filter = AddDocumentOperation.input(this.node, this.queryOptions, 1, null);
        String projection = AddDocumentOperation.input(this.node, this.queryOptions, 2, null);
        ProjectionExpression query = new ProjectionExpression(Arrays.asList(collectionName),
                StringUtils.isNullOrEmpty(filter) ? "{}" : filter, StringUtils.isNullOrEmpty(projection) ? "{}" : projection);
        return new DocumentQueryPlan(this.session, this.connection, query).execute();
    }
}
