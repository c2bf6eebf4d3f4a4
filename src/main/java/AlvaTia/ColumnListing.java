/*
 * Runs a command built from a column statement and wraps one value from its reply as a one-row,
 * one-column result. The statement's filter is built into a request aimed at the command
 * collection, the "n" field of the first reply row is read as text, and that value is returned
 * under the statement's first column name and alias.
 */
package AlvaTia;

import java.util.List;

/* =====================================================================
   ======================== ColumnListing ==============================
   ===================================================================== */

final class ColumnListing extends AbstractOperation {
  
  /* =========== Constructors =========== */
  
  public ColumnListing(
    ConnectionSettings2 connection,
    MongoConnection2 mapping,
    PropertyNode metadata,
    ExecuteOptions params) 
  {
    super(connection, mapping, metadata, params);
  }
  
  /* =========== Overridden Methods =========== */

  @Override
  protected AlterColumnRequest execute()
    throws Exception
  {
    ColumnDefinition statement = (ColumnDefinition) node;
    String collectionName = statement.getTable().getName();
    // Run the command and read the "n" field of its response
    FilterBuilder filterBuilder = new FilterBuilder(this.session, config);
    AuthRequest command = new AuthRequest(collection, MongoProtocol.COMMAND_COLLECTION, config.readPreference);
    // Limit -1 and an empty projection are sent as they are with the command.
    command.limit = -1;
    filterBuilder.build(statement);
    command.filter = filterBuilder.getFilter();
    command.projection = new byte[0];
    PathNode nFieldPath = PathNode.fromPaths(new String[] { "n" }, new String[] { "n" });
    ResponseDecoder eventReader = new ResponseDecoder(config, nFieldPath);
    PagedResultSet cursorContext = new PagedResultSet(connection, command, eventReader);
    String propName;
    try {
      // The first row is taken without checking nextRow's result, and concatenating with "" turns
      // a null value into the text "null".
      cursorContext.nextRow();
      propName = cursorContext.getObject(nFieldPath.getIndex("n")) + "";
    } finally {
      // The reply cursor is closed even when reading the row throws.
      cursorContext.close();
    }
    
    // Only the first listed column is used; its name and alias label the single result column.
    Column colDef = (Column)statement.getColumns().get(0);
    ColumnMeta column = new ColumnMeta(-1, 
          "", collectionName, (String)null, (String)null, colDef.getName(), colDef.getAlias(), 
        4, 0, DefaultTypeResolver.defaults(4)[0], 0, 0, false,
        false, false, true, true,
        false, false, (String)null, (String)null, 
        (List)null);    
    ResultHolder container = new ResultHolder(new ColumnMeta[] { column });
    ValueMapper dataRow = ProfileFactory.create();
    dataRow.setValue(column.getName(), propName);
    container.rows.add(dataRow);
    
    // The holder holds exactly one row, the value read above.
    return new RowCursor(container, true);
  }
  
}
