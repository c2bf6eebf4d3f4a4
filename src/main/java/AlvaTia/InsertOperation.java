/*
 * Runs an INSERT by checking that the target path may take one, building an update command from
 * the statement and context, and sending it as a command request. The reply is read as rows: the
 * first row is checked for a write error, and if there is none a one-row cursor is returned with
 * no columns.
 */
package AlvaTia;

/**
 * INSERT 操作。
 *
 */
final class InsertOperation extends AbstractOperation {

    /** 结果集 */
    private final ResultHolder resultHolder = new ResultHolder(new ColumnDefinition[0]);

    /**
     * 构造器（注入依赖）。
     *
     */
    public InsertOperation(ConnectionSettings2 settings, MongoConnection2 connection, PropertyNode node, ExecuteOptions options) {
        super(settings, connection, node, options);
    }

    /**
     * 执行。
     *
     */
    @Override
    protected AlterColumnRequest execute() throws Exception {
        // 父节点为数组结构时不支持纵向插入，抛出异常。
        if (!MongoSqlUtils.isSingleArrayChain(statement, target, session.getConfig(), context)) {
            // The check runs before the builder or request is created, so an unsupported path
            // fails without any traffic to the server.
            throw ErrorMessages.newError("Vertical INSERT to a path whose parent node is an array structure is not supported.");
        }
        // 构建更新命令
        this.builder = new UpdateCommandBuilder(this.statement, this.context, new FieldUpdate[0]);
        this.builder.setSession(this.session);
        // 创建 Modifier 请求
        final AuthRequest request = new AuthRequest(this.target, MongoProtocol.COMMAND_COLLECTION, this.context.database);
        request.batchSize = -1;
        request.body = this.builder.getBody();
        request.fallbackBody = this.builder.getFallbackBody();
        // 解码器
        final ResponseDecoder decoder = new ResponseDecoder(this.context, PathNode.fromPaths(AbstractMetaQuery.ROOT, AbstractMetaQuery.ROOT));
        // 发送 Modifier 请求并封装为 RowSet 数据集。
        PagedResultSet rowSet = new PagedResultSet(this.client, request, decoder);
        // Only the first reply row is read, using columns 2, 3 and 4 for the error index, code and
        // message. A null index leaves errorIndex null, so no error is thrown. Null code or
        // message values become the text "null" through the string concatenation.
        if (rowSet.nextRow()) {
            // 读取错误位置、错误码和错误信息
            String errorIndex = rowSet.getObject(2) != null ? rowSet.getObject(2) + "" : null;
            String errorCode = rowSet.getObject(3) + "";
            String errorMessage = rowSet.getObject(4) + "";
            // The row set is closed before the error check so that it is already closed when the
            // exception leaves the method.
            rowSet.close();
            // 判断是否有错
            if (!StringUtils.isEmpty(errorIndex)) {
                throw ErrorMessages.newError("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".", errorIndex, errorCode, errorMessage);
            }
        }
        rowSet.close();

        // 返回结果集。
        this.resultHolder.rows.add(ProfileFactory.create());
        // The cursor wraps this instance's holder, which has no columns and now holds the single
        // row added just above.
        return new RowCursor(this.resultHolder);
    }

}
