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
  protected AlterColumnRequest buildColumnPlan()
    throws Exception
  {
    // Run the command and read the "n" field of its response
    filterBuilder = new FilterBuilder(this.connection, options);
    command = new CommandRequest(collectionName, MongoProtocol.COUNT, options.database);
    command.limit = -1;
    filterBuilder.build(statement);
    command.filter = filterBuilder.getFilter();
    command.hint = filterBuilder.getHint();
    PathNode nFieldPath = PathNode.of(MongoProtocol.ROOT, MongoProtocol.ROOT);
    ResponseDecoder eventReader = new ResponseDecoder(options, nFieldPath);
    PagedResultSet cursorContext = new PagedResultSet(mongoConnection, command, eventReader);
    cursorContext.open();
    String propName = cursorContext.getValue(nFieldPath.getIndex("n")) + "";
    cursorContext.close();
    
    Column colDef = (Column)statement.getColumns().get(0);
    ColumnMeta column = new ColumnMeta(-1, 
          "", collectionName, (String)null, (String)null, colDef.getName(), colDef.getAlias(), 
        4, 0, TypeSizing.getSize(4), 0, 0, false,
        false, false, true, true,
        false, false, (String)null, (String)null, 
        (List)null);    
    ResultHolder container = new ResultHolder(new ColumnMeta[] { column });
    ValueMapper dataRow = ProfileFactory.create();
    dataRow.setValue(column.getName(), propName);
    container.rows.add(dataRow);
    
    return new RowCursor(container, true);
  }
  
}
