package AlvaTia;

import java.util.ArrayList;

/**
 * Runs a write command, reads back its [$cmd.writeErrors] and writes the
 * outcome as the LastResultInfo.
 *
 */
final class LastResultInfoCommand extends AbstractOperation {
  private final SchemaRegistry schemaSource;
  private final ResultHolder emptyResult = new ResultHolder(new ColumnInfo2[0]);

  private static final TableDescriptor WRITE_ERRORS_CMD =
    TableDescriptor.forColumn(TableIdentifier.parse("$cmd.writeErrors").getFullName());

  public LastResultInfoCommand(ConnectionSettings2 settings, MongoConnection2 connection, PropertyNode args) {
    super(settings, connection, args, new ExecuteOptions());
    this.schemaSource = ((Connection2)super.settings).getSchemaRegistry();
  }

  @Override
  protected AlterColumnRequest execute() throws Exception {
    this.schemaSource.clearTable("LastResultInfo");

    Object authenticationRequest = null;

    TableIdentifier tableId = null;
    if (statement instanceof DeleteCommand)
      tableId = ((DeleteCommand)statement).getTable().getIdentifier();
    else if (statement instanceof UpsertCommand)
     tableId = ((UpsertCommand)statement).getTable().getIdentifier();
    else
    tableId = ((InsertCommand)statement).getTable().getIdentifier();

    ValueMapper[] fields = this.schemaSource.getFields(tableId.getTableName());

    if (statement instanceof UpsertCommand)
      updateCommand = new UpdateCommand(super.settings, context, fields, true);
    else
      updateCommand = new UpdateCommand(super.settings, context, fields, context.upsert);
    updateCommand.prepare(statement);

    AuthRequest cmd = new AuthRequest(super.databaseName, MongoProtocol.COMMAND_COLLECTION, super.context.commandFlags);
    cmd.numberToReturn = -1;
    cmd.command = updateCommand.buildCommand();
    cmd.options = updateCommand.buildOptions();

    // Read back the write errors of the command.
    QueryInfo info = StatementParser.parse("SELECT index, code, errmsg, errInfo FROM [$cmd.writeErrors]").getStatement();
    QueryTranslation queryInfo = QueryTranslation.create(info, super.context);

    // For this operation, we need to simulate a standard result that we would expect
    // to be coming back from a standard query.
    ResultSchema schemaSource = new ResultSchema(this.context, WRITE_ERRORS_CMD.table, queryInfo.projection, queryInfo.columns);

    // Run the command and collect its write errors.
    PagedResultSet avroResultSet = new PagedResultSet(super.mongoConnection, cmd, schemaSource);
    ArrayList ids = new ArrayList();
    BulkResultBuilder.reportErrors(super.mongoConnection, avroResultSet, ids);
    avroResultSet.close();

    BulkResultBuilder.writeBulkResultInfo(this.schemaSource, fields, ids, true);
    return new RowCursor(this.emptyResult);
  }
}
