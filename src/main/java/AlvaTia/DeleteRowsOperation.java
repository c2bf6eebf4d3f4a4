/*
 * Builds a single delete command that holds one entry per statement of a batch, and sends it when
 * the batch executes. The first statement fixes the target collection and opens the command and
 * its deletes element. Later statements only append entries to it.
 */
package AlvaTia;

final class DeleteRowsOperation extends QueryResultBase implements WriteExecutor, ErrorHandler {
	public DeleteRowsOperation(ConnectionSettings2 settings, MongoConnection2 connection) {
		super(settings, connection);
	}
	
	@Override
	public void addOperation(StatementHandle handle, ParsedStatement statement) throws Exception {
		this.addBatchOperation(handle, statement, null);
	}
	
	@Override
	public void addBatchOperation(StatementHandle handle, ParsedStatement statement, ExecuteOptions options) throws Exception {
		// The writer is created lazily, so the schema resolution, the command header and the
		// where-clause rewrite run only for the first statement of a batch.
		if(this.writer == null) {
			this.currentName = MongoSqlUtils.resolveSchema(statement.getDelete().getTable(), this.dataSource);
			this.writer = new BsonWriter(this);
			this.writer.startDocument();
			this.writer.startElement("delete", 2);
			this.writer.writeCString(statement.getDelete().getTable().getName());
			this.writer.endElement();
			this.writer.startElement("deletes", 4);
			statement.getDelete().accept(new FilterRewriter(this.session, this.dataSource, statement.getDelete().getWhereClause()));
		}
		// Each entry is keyed by its running index as text: "0", "1", and so on.
		this.writer.startElement(this.count + "", 3);
		BulkResultBuilder.applyIdFilter(this, statement.getDelete(), options);
		this.writer.startElement("limit", 1);
		// With singleRemove set, each entry is limited to one matching row; otherwise 0 is written
		// as the limit.
		if(this.dataSource.singleRemove) {
			this.writer.writeCString("1");
		} else {
			this.writer.writeCString("0");
		}
		this.writer.endElement();
		// Closes this entry. The deletes element is not closed here, so later calls can append to
		// it.
		this.writer.endElement();
		this.count++;
	}
	
	@Override
	public void executeBatch() throws Exception {
		this.sendCommand();
	}
}
