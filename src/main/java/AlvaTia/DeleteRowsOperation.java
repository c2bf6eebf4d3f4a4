package AlvaTia;

final class DeleteRowsOperation extends QueryResultBase implements ConnectionContract, ErrorHandler {
	public DeleteRowsOperation(ConnectionSettings2 settings, MongoConnection2 connection) {
		super(settings, connection);
	}
	
	@Override
	public void execute(StatementHandle handle, ParsedStatement statement) throws Exception {
		this.executeWith(handle, statement, null);
	}
	
	@Override
	public void executeWith(StatementHandle handle, ParsedStatement statement, ExecuteOptions options) throws Exception {
		if(this.writer == null) {
			this.currentName = MongoSqlUtils.resolveSchema(statement.getQuery().getTable(), this.dataSource);
			this.writer = new BsonWriter(this);
			this.writer.startDocument();
			this.writer.startElement("delete", 2);
			this.writer.writeCString(statement.getQuery().getTable().getName());
			this.writer.endElement();
			this.writer.startElement("deletes", 4);
			statement.getQuery().accept(new FilterRewriter(this.session, this.dataSource.filterOptions, statement.getQuery().getWhere()));
		}
		this.writer.startElement(this.count + "", 3);
		this.applyIdFilter(statement.getQuery(), options);
		this.writer.startElement("limit", 1);
		if(this.dataSource.deleteSingleRow) {
			this.writer.writeCString("1");
		} else {
			this.writer.writeCString("0");
		}
		this.writer.endElement();
		this.writer.endElement();
		this.count++;
	}
	
	@Override
	public int[] run() throws Exception {
		try {
			this.parent.useDatabase(this.currentName);
		} catch(DriverException e) {
			throw ErrorFactory2.wrapWithMessage(e, new DriverMessage(ErrorCategory.DATA_SOURCE, 0, ErrorMessages.format("The database '{0}' doesn't exist.", new Object[] {this.currentName})));
		}
		this.writer.endElement();
		this.writer.closeElement();
		AuthRequest req = new AuthRequest(this.currentName, MongoProtocol.COMMAND_COLLECTION, this.dataSource.requestOptions);
		req.returnCount = -1;
		req.query = this.writer;
		req.fieldSelector = new byte[0];
		ResponseDecoder rd = new ResponseDecoder(this.dataSource, PathNode.fromPaths(AbstractMetaQuery.ALL, AbstractMetaQuery.ALL));
		PagedResultSet rs = new PagedResultSet(this.parent, req, rd);
		rs.nextRow();
		rs.close();
		this.columnIndexes = new int[this.count];
		this.errors = new Exception[this.count];
		BulkResultBuilder.fillErrors(this.columnIndexes, this.errors, null);
		return this.columnIndexes;
	}
}
