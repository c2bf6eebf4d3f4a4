package AlvaTia;

import java.util.ArrayList;

/**
 * Runs a write command, reads back its [$cmd.writeErrors] and writes the
 * outcome as the LastResultInfo.
 *
 */
final class LastResultInfoCommand extends AbstractOperation {
  private final ResultStore schemaSource;
  private final ResultHolder emptyResult = new ResultHolder(new ColumnInfo2[0]);

  public LastResultInfoCommand(ConnectionSettings2 settings, MongoConnection2 connection, PropertyNode args) {
    super(settings, connection, args, new ExecuteOptions());
    this.schemaSource = ((Connection2)super.session).getSchemaRegistry();
  }

  @Override
  protected AlterColumnRequest execute() throws Exception {
    this.schemaSource.clearTable("LastResultInfo");

    Object authenticationRequest = null;

    TableIdentifier tableId = null;
    if (node instanceof DeleteCommand)
      tableId = ((DeleteCommand)node).getTable();
    else if (node instanceof UpsertCommand)
     tableId = ((UpsertCommand)node).getTable();
    else
    tableId = ((InsertStatement)node).getTable();

    ValueMapper[] fields = this.schemaSource.getFields(tableId.getName());

    UpdateCommand updateCommand;
    if (node instanceof UpsertCommand)
      updateCommand = new UpdateCommand(super.session, config, fields, true);
    else
      updateCommand = new UpdateCommand(super.session, config, fields, config.upsert);
    updateCommand.initFrom(node);

    AuthRequest cmd = new AuthRequest(super.collection, MongoProtocol.COMMAND_COLLECTION, super.config.readPreference);
    cmd.limit = -1;
    cmd.filter = updateCommand.getBody();
    cmd.projection = updateCommand.getFallbackBody();

    // Read back the write errors of the command.
    // For this operation, we need to simulate a standard result that we would expect
    // to be coming back from a standard query.
    ResponseDecoder schemaSource = new ResponseDecoder(this.config, PathNode.fromPaths(BulkResultBuilder.WRITE_ERROR_ROW, BulkResultBuilder.WRITE_ERROR_ROW));

    // Run the command and collect its write errors.
    PagedResultSet avroResultSet = new PagedResultSet(super.connection, cmd, schemaSource);
    ArrayList ids = new ArrayList();
    BulkResultBuilder.reportErrors(super.connection, avroResultSet, ids);
    avroResultSet.close();

    BulkResultBuilder.writeBulkResultInfo(this.schemaSource, fields, ids, true);
    return new RowCursor(this.emptyResult);
  }
}
