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
    if (fields.length == 0 && node instanceof UpsertCommand) {
      // UPSERT ... SELECT FROM [name#TEMP]: the rows of the connection's temporary table
      java.util.List<java.util.Map<String, String>> rows = TempTables.rows(super.session, ((UpsertCommand) node).getSelectClause().getTable().getName());
      fields = new ValueMapper[rows == null ? 0 : rows.size()];
      for (int i = 0; i < fields.length; i++) {
        fields[i] = ProfileFactory.create();
        for (java.util.Map.Entry<String, String> value : rows.get(i).entrySet())
          fields[i].setValue(value.getKey().toLowerCase(), value.getValue());
      }
    }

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
    try {
      BulkResultBuilder.reportErrors(super.connection, avroResultSet, ids);
    } finally {
      avroResultSet.close();
    }

    BulkResultBuilder.writeBulkResultInfo(this.schemaSource, fields, ids, true);
    // a row of the result for each row written without a write error
    for (int i = 0; i < fields.length; i++) {
      boolean failed = false;
      for (Object error : ids)
        failed |= StringUtils.equalsNullSafe(i + "", ((ValueMapper) error).getValue("index"));
      if (!failed)
        this.emptyResult.rows.add(ProfileFactory.create());
    }
    return new RowCursor(this.emptyResult);
  }
}
